/*
 * Shows the bundled policy.html asset in a WebView with JavaScript enabled.
 */
package org.rj.stars.activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;

@EActivity(R.layout.activity_policy)
public class PolicyActivity extends BaseActivity {

    @ViewById
    WebView wvPolicy;

    @AfterViews
    void InitActivity() {
        setCurrentModuleId("28.2");
        wvPolicy.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links inside this WebView instead of handing them to an
        // external browser.
        wvPolicy.setWebViewClient(new WebViewClient());
        wvPolicy.loadUrl("file:///android_asset/policy.html");
    }
}
