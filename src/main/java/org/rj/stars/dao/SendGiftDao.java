/*
 * Sends a gift through the REST GiftService and turns the outcome into user feedback. Success
 * shows a toast, each listed error status shows its own toast, and HTTP 402 opens a dialog whose
 * confirm button starts PrepaidActivity_. An optional RequestCallback is told of success or
 * failure after that feedback. A null Context skips all toasts and the dialog, but the callback is
 * still notified.
 */
package org.rj.stars.dao;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.PrepaidActivity_;
import org.rj.stars.interfaces.RequestCallback;
import org.rj.stars.services.GiftService;
import org.rj.stars.ui.ConfirmDialog;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SendGiftDao {
    /**
     * This form passes no callback, so only the toasts and the dialog report the result.
     */
    public void sendGift(final Context ctx,String post_id,int toUserId,int giftId){
        sendGift(ctx,post_id,toUserId,giftId,null);
    }

    public void sendGift(final Context ctx,String post_id,int toUserId,
                         int giftId,final RequestCallback cb){
        GiftService gs = StarApplication.mRestAdapter
                .create(GiftService.class);
        gs.sendGift(post_id,toUserId,giftId, new Callback<Response>() {
            @Override
            public void success(Response responseBean, Response response) {
                if(ctx!=null)
                    Utils.showToast(ctx, R.string.send_gift_suceess);
                if(cb!=null)
                    cb.success();
            }

            @Override
            public void failure(RetrofitError error) {
                LogUtil.d("gift", "send gift failed:" + error.getMessage());
                // A RetrofitError with no response, such as a network failure, gets the generic
                // failure toast. Any status not listed below gets the same toast.
                if (error.getResponse()!=null) {
                    int code = error.getResponse().getStatus();
                    // 402 is the only status that opens the recharge dialog instead of showing a
                    // toast.
                    if (code==402){
                        showDialog(ctx);
                    } else if (code==412){
                        if(ctx!=null)
                        Utils.showToast(ctx, R.string.cannot_send_to_self);
                    } else if (code==405) {
                        if(ctx!=null)
                        Utils.showToast(ctx, R.string.send_gift_attention_failed);
                    } else if (code==404) {
                        if(ctx!=null)
                        Utils.showToast(ctx, R.string.send_gift_failed_not_exist);
                    }  else if (code==408) {
                        if(ctx!=null)
                        Utils.showToast(ctx, R.string.gift_reject);
                    } else {
                        if(ctx!=null)
                        Utils.showToast(ctx, R.string.send_gift_failed);
                    }
                } else {
                    if(ctx!=null)
                    Utils.showToast(ctx, R.string.send_gift_failed);
                }
                // Runs on every failure path, after the toast or dialog.
                if(cb!=null)
                    cb.falied();
            }
        });
    }

    /**
     * Shows the not-enough-money confirmation. Any exception while building or showing it is
     * printed and swallowed, so it cannot stop failure() from going on to notify the callback.
     */
    private void showDialog(final Context ctx){
        if(ctx!=null){
            try{
                ConfirmDialog dialog = new ConfirmDialog(ctx);
                dialog.setTitle(R.string.no_enough_money);
                dialog.setMessage(R.string.no_enough_money_message);
                dialog.setPositiveListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        if(ctx!=null){
                            Intent intent = new Intent(ctx,
                                    PrepaidActivity_.class);
                            ctx.startActivity(intent);
                        }
                    }
                });
                dialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }
}
