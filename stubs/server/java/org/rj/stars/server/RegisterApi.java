// Backend stand-in: services/RegisterService (sign up by phone + password, phone check, SMS codes, password reset).
package org.rj.stars.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class RegisterApi {

    /** SMS codes the server sent (phone -> code); read by tests: {@code store().area(RegisterApi.State.class).smsCodes}. */
    public static final class State {
        public final Map<String, String> smsCodes = new HashMap<>();
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private RegisterApi() {
    }

    static void register(Router r, final Store s) {
        // ConfirmPasswdActivty: 200 = registered (then it logs in), 402 = invitation code unknown, 410 = nickname taken.
        // The SMS code was checked on the phone (SMSSDK) before this call; password is the md5 the app sends.
        r.post("/user/signup", q -> {
            JsonObject b = q.jsonObject();
            String phone = str(b, "phone");
            String password = str(b, "password");
            if (phone == null || phone.isEmpty() || password == null || password.isEmpty()) {
                return Reply.status(400);
            }
            if (s.userByPhone(phone) != null) {
                return Reply.status(409);
            }
            String nickname = str(b, "nickname");
            if (nickname != null && s.userByNickname(nickname) != null) {
                return Reply.status(410);
            }
            String code = str(b, "invitation_code");
            Store.User inviter = null;
            if (code != null && !code.trim().isEmpty()) {
                inviter = s.userByInvitationCode(code.trim());
                if (inviter == null) {
                    return Reply.status(402);
                }
            }
            Store.User u = s.newUser(phone, password, nickname);
            u.avatar = str(b, "avatar");
            u.gender = str(b, "gender");
            u.birthday = str(b, "birthday");
            u.coins = s.setting("signupCoins", 0);
            if (inviter != null) {
                Store.Invitation inv = new Store.Invitation();
                inv.id = s.nextId();
                inv.inviter = inviter.id;
                inv.invitee = u.id;
                inv.created = Store.now();
                inv.coins = s.setting("inviteCoins", 0);
                inviter.coins += inv.coins;
                u.invitedBy = inviter.id;
                s.invitations.add(inv);
            }
            return null;
        });

        r.get("/user/registered", q -> s.userByPhone(q.query("username")) != null);

        r.post("/user/sms_code", q -> {
            String phone = q.form("phone");
            String code = String.format("%04d", RANDOM.nextInt(10000));
            s.area(State.class).smsCodes.put(phone, code);
            StarServer.log("SMS code for " + phone + ": " + code);
            return null;
        });

        r.post("/user/check_sms_code", q -> {
            String sent = s.area(State.class).smsCodes.get(q.form("phone"));
            return sent != null && sent.equals(q.form("code")) ? null : Reply.status(406);
        });

        r.post("/user/reset", q -> {
            Store.User u = s.userByPhone(q.form("phone"));
            if (u == null) {
                return Reply.status(406);
            }
            String password = q.form("password");
            if (password == null || password.isEmpty()) {
                return Reply.status(400);
            }
            u.password = password;
            return null;
        });
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
