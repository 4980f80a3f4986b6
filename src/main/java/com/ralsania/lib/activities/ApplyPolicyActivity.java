/*
 * Shows the apply-for-auth policy page from AppUrls in a WebView with JavaScript enabled.
 */
package com.ralsania.lib.activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsania.lib.config.AppUrls;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "apply_policy")
public class ApplyPolicyActivity extends BaseActivity {
    @ViewById(resName = "apply_Policy")
    WebView webView;

    @AfterViews
    void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(AppUrls.INSTANCE.URL_APPLY_FOR_AUTHINFO);
    }
}
