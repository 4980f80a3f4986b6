/*
 * Shows a web page whose address comes from the "url" intent extra, with JavaScript enabled. The
 * Back key walks back through the page's history before it leaves the activity.
 */
package com.ralsania.lib.activities;

import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "apply_policy")
public class HomeWebViewActivity extends BaseActivity {

    @ViewById(resName = "apply_Policy")
    WebView webView;

    @AfterViews
     void setupWebView() {

        webView.setWebViewClient(new WebViewClientStub(this));

        String url = getIntent().getStringExtra("url");

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient());

        webView.loadUrl(url);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the WebView has earlier pages. On the first page it falls
        // through to the default handling, which leaves the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
