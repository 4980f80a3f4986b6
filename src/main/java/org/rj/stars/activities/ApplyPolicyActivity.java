/*
 * Shows the official certification agreement by loading the fixed NetworkManager URL into a
 * WebView with JavaScript enabled.
 */
package org.rj.stars.activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.utils.NetworkManager;

/**
 * Apply for official certification the user agreement
 */

@EActivity(R.layout.apply_policy)
public class ApplyPolicyActivity extends BaseActivity {

    @ViewById(R.id.apply_Policy)
    WebView applyPolicy;

    @AfterViews
    void InitActivity() {
        applyPolicy.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        applyPolicy.setWebViewClient(new WebViewClient());
        applyPolicy.loadUrl(NetworkManager.INSTANCE.URL_APPLY_FOR_AUTHINFO);
    }

}
