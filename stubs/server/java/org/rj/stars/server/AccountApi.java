// Backend stand-in: services/AccountService (coin balance, invited users); prepaid/payment is another area's.
package org.rj.stars.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AccountApi {

    private AccountApi() {
    }

    static void register(Router r, final Store s) {
        // /v1 (mRestAdapter): Callback<CoinResult> = plain; /v2 (mRestAdapterNew): ServiceResult<BalanceCoin> / LiveService.UserCoin
        r.v1().get("/user/coin", q -> coins(q.me()));
        r.v2().getResult("/user/coin", q -> coins(q.me()));

        // InvitedActivity pages with since_id = the last row's id, 10 a page
        r.get("/invitation/new", q -> {
            Store.User me = q.me();
            List<Store.Invitation> mine = new ArrayList<>();
            long total = 0;
            for (Store.Invitation inv : s.invitations) {
                if (inv.inviter == me.id) {
                    mine.add(inv);
                    total += inv.coins;
                }
            }
            Collections.reverse(mine);
            int sinceId = q.queryInt("since_id", 0);
            int rows = q.queryInt("rowCount", 10);
            int from = 0;
            if (sinceId != 0) {
                for (int i = 0; i < mine.size(); i++) {
                    if (mine.get(i).id == sinceId) {
                        from = i + 1;
                    }
                }
            }
            JsonArray users = new JsonArray();
            for (int i = from; i < mine.size() && i < from + rows; i++) {
                Store.Invitation inv = mine.get(i);
                Store.User u = s.user(inv.invitee);
                if (u == null) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.add("user", s.userBean(u));
                o.addProperty("created", inv.created);
                o.addProperty("id", inv.id);
                users.add(o);
            }
            JsonObject holder = new JsonObject();
            holder.add("users", users);
            holder.addProperty("totalUsers", mine.size());
            holder.addProperty("totalCoins", total);
            holder.addProperty("subsidy", 0);
            return holder;
        });
    }

    private static JsonObject coins(Store.User me) {
        JsonObject o = new JsonObject();
        o.addProperty("coin", me.coins);
        o.addProperty("popularity", me.popularity);
        return o;
    }
}
