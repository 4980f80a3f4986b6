package org.rj.stars.activities.microvideo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * 小视频界面的基类：全屏，依次 找控件 → 取数据 → 初始化 → 设置监听。
 */
public abstract class VideoBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getContentViewId());
        findViews();
        initGetData();
        init();
        widgetListener();
    }

    /** 布局id */
    protected abstract int getContentViewId();

    /** 找到各控件 */
    protected abstract void findViews();

    /** 取界面需要的数据（如Intent传入的参数） */
    protected abstract void initGetData();

    /** 初始化界面 */
    protected abstract void init();

    /** 设置控件的监听 */
    protected abstract void widgetListener();
}
