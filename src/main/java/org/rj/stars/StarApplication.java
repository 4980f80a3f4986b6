package org.rj.stars;

import android.app.Application;
import android.content.Intent;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.rj.stars.activities.LoginActivity_;
import org.rj.stars.im.ConnectionManager;
import org.rj.stars.live.qcloud.control.QavsdkControl;
import org.rj.stars.utils.SessionManager;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class StarApplication extends Application {
    public static final String IMAGE_TEXT = "[图片]";
    public static final String VIDEO_TEXT = "[视频]";
    public static final String GIFT_TEXT = "[礼物]";
    public static final String EMOJI_TEXT = "[表情]";

    public static RestAdapter mRestAdapter;
    public static RestAdapter mRestAdapterNew;
    public static RestAdapter mRestAdapterAnalytics;
    public static ImageLoader mImageLoader;
    public static DisplayImageOptions defaultDisplayOptions;
    public static DisplayImageOptions avatarDisplayOptions;
    public static DisplayImageOptions giftDisplayOptions;
    public static DisplayImageOptions chatImgDisplayOptions;
    public static DisplayImageOptions localDisplayOptions;
    public static String umengChannel = "default";

    private static StarApplication instance;
    private String token;
    private boolean foreground;
    private QavsdkControl qavsdkControl;

    public static StarApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        token = SessionManager.getmInstance(this).getToken();
        RequestInterceptor interceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                if (token != null) {
                    request.addHeader("token", token);
                }
            }
        };
        mRestAdapter = new RestAdapter.Builder().setEndpoint(getString(R.string.api_url))
                .setRequestInterceptor(interceptor).build();
        mRestAdapterNew = new RestAdapter.Builder().setEndpoint(getString(R.string.api_new_url))
                .setRequestInterceptor(interceptor).build();
        mRestAdapterAnalytics = new RestAdapter.Builder().setEndpoint(getString(R.string.analytics_url))
                .setRequestInterceptor(interceptor).build();
        initImageLoader();
    }

    private void initImageLoader() {
        defaultDisplayOptions = options(R.drawable.default_image);
        avatarDisplayOptions = options(R.drawable.default_user_avatar);
        giftDisplayOptions = options(R.drawable.default_image);
        chatImgDisplayOptions = options(R.drawable.default_image);
        localDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true).build();
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultDisplayOptions).build());
    }

    private static DisplayImageOptions options(int placeholder) {
        return new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder).showImageOnFail(placeholder)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    public void updateToken(String token) {
        this.token = token;
    }

    /**
     * 登录后连接消息服务器
     */
    public void initSocketLBS() {
        ConnectionManager.getInstance(this).initConnection();
    }

    public void setForegound(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isForegound() {
        return foreground;
    }

    public QavsdkControl getQavsdkControl() {
        if (qavsdkControl == null) {
            qavsdkControl = new QavsdkControl(this);
        }
        return qavsdkControl;
    }

    public void goLogin() {
        Intent intent = new Intent(this, LoginActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * 服务器返回未登录：清除会话，回到登录页
     */
    public void noLogin() {
        logout();
    }

    public void logout() {
        SessionManager.getmInstance(this).logout();
        token = null;
        goLogin();
    }
}
