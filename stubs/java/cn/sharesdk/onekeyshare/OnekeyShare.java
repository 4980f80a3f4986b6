// Stand-in for ShareSDK's OnekeyShare (share service): a small code-built dialog listing the platforms; the chosen one shares.
package cn.sharesdk.onekeyshare;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {

    private static final String[] PLATFORMS = {
            Wechat.NAME, WechatMoments.NAME, WechatFavorite.NAME, SinaWeibo.NAME, QQ.NAME, QZone.NAME};
    private static final String[] LABELS = {"微信好友", "微信朋友圈", "微信收藏", "新浪微博", "QQ", "QQ空间"};

    private String title;
    private String text;
    private String imageUrl;
    private String url;
    private String titleUrl;
    private String site;
    private boolean silent;
    private boolean dialogMode;
    private final List<String> hidden = new ArrayList<String>();
    private ShareContentCustomizeCallback customizeCallback;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setDialogMode() {
        this.dialogMode = true;
    }

    public void addHiddenPlatform(String name) {
        hidden.add(name);
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    /** Shows the platform list; each button carries its platform NAME as tag, "cancel" closes the list. */
    public void show(final Context context) {
        final Dialog dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        root.addView(titleView);
        for (int i = 0; i < PLATFORMS.length; i++) {
            final String name = PLATFORMS[i];
            if (hidden.contains(name)) {
                continue;
            }
            Button button = new Button(context);
            button.setText(LABELS[i]);
            button.setTag(name);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    share(context, ShareSDK.getPlatform(context, name));
                }
            });
            root.addView(button);
        }
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setTag("cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        root.addView(cancel);
        dialog.setContentView(root);
        dialog.show();
    }

    private void share(Context context, Platform platform) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setText(text);
        sp.setImageUrl(imageUrl);
        sp.setUrl(url);
        sp.setTitleUrl(titleUrl);
        sp.setSite(site);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, sp);
        }
        if (!platform.isClientValid()) {
            Toast.makeText(context, "未安装客户端，无法分享", Toast.LENGTH_SHORT).show();
            return;
        }
        platform.share(sp);
    }
}
