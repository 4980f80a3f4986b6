/*
 * Account screen. Once views are bound, it shows the cached popularity text and requests the coin
 * balance from AccountService. Click handlers open gift records, prepaid records, invitations or
 * the prepaid flow. Returning with request code 10 and RESULT_OK fetches the balance again.
 * formatCoins trims trailing zeros from decimal strings.
 */
package com.ralsania.lib.activities;

import android.content.Intent;
import android.widget.TextView;

import com.ralsania.lib.StarApplication;
import com.ralsania.lib.services.AccountService;
import com.ralsania.lib.ui.risenum.RiseNumberTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_manager")
public class ManagerActivity
        extends BaseActivity {

    @ViewById(resName = "tv_account_balance")
    TextView balanceView;
    @ViewById(resName = "tv_account_popularity")
    RiseNumberTextView popularityView;

    @AfterViews
    void restorePopularity() {
        // The page tag and the "last popularity" cache are set and read before the network call,
        // so the screen has text to show until the balance arrives.
        setPageTag("20");
        String popularity = loadCache("last popularity");
        popularityView.setText(popularity);
        loadAccountCoins();
    }

    @Click(resName = "rl_sent")
    void onSentClicked() {
        Intent intent = new Intent(this, GiftRecordActivity_.class);
        // The request_gift extra is the only thing that sets this handler (1) apart from
        // onReceiveClicked (2) when opening GiftRecordActivity_.
        intent.putExtra("request_gift", 1);
        startActivity(intent);
    }

    @Click(resName = "rl_receive")
    void onReceiveClicked() {
        Intent intent = new Intent(this, GiftRecordActivity_.class);
        intent.putExtra("request_gift", 2);
        startActivity(intent);
    }

    @Click(resName = "rl_prepaid")
    void onPrepaidClicked() {
        // In the org.rj.stars package the record list is a local activity. In any other package,
        // the session manager opens it.
        if (getPackageName().equals("org.rj.stars")) {
            startActivity(new Intent(this, PrepaidRecordActivity_.class));
        } else {
            StarApplication.getInstance().getSessionManager().openPrepaidRecord(this);
        }
    }

    @Click(resName = "rl_invited")
    void onInvitedClicked() {
        startActivity(new Intent(this, InvitedActivity_.class));
    }

    @Click(resName = "btn_prepaid")
    void onPrepaidButtonClicked() {
        StarApplication.getInstance().getSessionManager().openPrepaid(this);
    }

    public void loadAccountCoins() {
        AccountService accountService = StarApplication.apiAdapter.create(AccountService.class);
        // The result comes back asynchronously to AccountCoinsCallback2, which is given this
        // activity.
        accountService.getAccountCoins(new AccountCoinsCallback2(this));
    }

    final String formatCoins(String temp) {
        // A point at index 0, as in ".5", fails the > 0 test, so such strings and strings without
        // a point come back unchanged.
        int pointIndex = temp.indexOf(".");
        if (pointIndex > 0) {
            // Removes trailing zeros after the point: "12.500" becomes "12.5", and "12.000"
            // becomes "12." before the next line turns it into "12.0".
            temp = temp.replaceAll("0+?$", "");
            temp = temp.replaceAll("[.]$", ".0");
        }
        return temp;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result is passed to the superclass.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            loadAccountCoins();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
