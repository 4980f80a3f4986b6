/*
 * Displays the page named by the "url" intent extra in a WebView with JavaScript enabled. The back
 * key walks the WebView's history before leaving the activity.
 */
package org.rj.stars.activities;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;

@EActivity(R.layout.apply_policy)
public class HomeWebViewActivity extends BaseActivity {
    @ViewById(R.id.apply_Policy)
    WebView applyPolicy;

    @AfterViews
    void InitActivity() {
        applyPolicy.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        String strUrl = getIntent().getStringExtra("url");
        applyPolicy.getSettings().setJavaScriptEnabled(true);
        applyPolicy.setWebViewClient(new WebViewClient());
        applyPolicy.loadUrl(strUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the WebView has an earlier page; on the first page the key
        // falls through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && applyPolicy.canGoBack()) {
            applyPolicy.goBack();//返回上个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
