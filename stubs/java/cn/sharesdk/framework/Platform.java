// Stand-in for ShareSDK (share service): a share platform; shares hand the content to the platform's client app if it is installed.
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;

public abstract class Platform {

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_WEBPAGE = 4;

    private static final String TAG = "ShareSDK";

    public static class ShareParams {
        private String title;
        private String text;
        private String url;
        private String titleUrl;
        private String imageUrl;
        private String site;
        private String siteUrl;
        private int shareType;
        private Bitmap imageData;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }
    }

    protected final Context context;

    protected Platform(Context context) {
        this.context = context;
    }

    public abstract String getName();

    /** package of the platform's client app */
    protected abstract String getClientPackage();

    public boolean isClientValid() {
        try {
            context.getPackageManager().getPackageInfo(getClientPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Hands the content to the platform's client app, as the SDK does; without the client nothing is shared. */
    public void share(ShareParams sp) {
        if (!isClientValid()) {
            Log.w(TAG, getName() + ": client " + getClientPackage() + " is not installed, nothing shared");
            return;
        }
        String link = sp.url != null ? sp.url : sp.titleUrl;
        String text = sp.text == null ? "" : sp.text;
        if (link != null && !text.contains(link)) {
            text = text + " " + link;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(getClientPackage());
        intent.putExtra(Intent.EXTRA_SUBJECT, sp.title);
        intent.putExtra(Intent.EXTRA_TEXT, text.trim());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            Log.i(TAG, getName() + ": shared \"" + text.trim() + "\"");
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, getName() + ": client cannot share", e);
        }
    }

    /** Forgets the platform's authorization; this stand-in never stores one. */
    public void removeAccount(boolean removeCookie) {
    }
}
