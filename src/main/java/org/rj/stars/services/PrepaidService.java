/*
 * Posts an order with a channel and an amount, reads the list of Inpour entries, and fetches
 * payment history after a since_id. All three calls report through a Retrofit Callback.
 */
package org.rj.stars.services;

import java.util.List;

import org.rj.stars.beans.PrepaidHistoryBean;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface PrepaidService {
    @FormUrlEncoded
    @POST("/inpour")
    void createOrder(@Field("channel") String channel,@Field("amount") float amount, Callback<Response> cb);

    @GET("/inpour")
    void getInpour( Callback<List<Inpour>> cb);

    @GET("/inpour/pay_history")
    void prepaidHistory(@Query("since_id") int sinceId, Callback<List<PrepaidHistoryBean>> cb);

    public static class Inpour {

        /**
         * The fields are private and reachable from outside only through the getters and setters;
         * star_coin keeps its underscore so that a name-based converter matches it.
         */
        private float rmb;
        private float star_coin;

        public float getRmb() {
            return rmb;
        }

        public void setRmb(float rmb) {
            this.rmb = rmb;
        }

        public float getStar_coin() {
            return star_coin;
        }

        public void setStar_coin(float star_coin) {
            this.star_coin = star_coin;
        }
    }
}
