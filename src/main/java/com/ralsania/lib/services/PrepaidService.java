/*
 * Covers recharge: paging through payment history by since_id, creating an order for a channel and
 * amount, and listing the Inpour options as pairs of money and coin amounts. Every call is
 * asynchronous and reports through the callback passed last.
 */
package com.ralsania.lib.services;

import com.ralsania.lib.beans.PrepaidHistoryBean;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface PrepaidService {
    @GET("/inpour/pay_history")
    public void prepaidHistory(@Query("since_id") int lastId,
                               Callback<List<PrepaidHistoryBean>> cb);

    @POST("/inpour")
    @FormUrlEncoded
    public void createOrder(@Field("channel") String channel,
                            @Field("amount") float amount,
                            Callback<Response> cb);

    @GET("/inpour")
    public void getInpour(Callback<List<Inpour>> cb);


    /**
     * Unlike the other holders, its fields are private and reached through getters and setters.
     */
    public static class Inpour{
        private float rmb;
        private float star_coin;

        public float getRmb() {
            return rmb;
        }

        public float getStar_coin() {
            return star_coin;
        }

        public void setRmb(float rmb) {
            this.rmb = rmb;
        }

        public void setStar_coin(float star_coin) {
            this.star_coin = star_coin;
        }
    }
}
