package org.rj.stars.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;

import org.rj.stars.beans.UserBean;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 当前登录用户的会话：用户信息、token、账号和动态背景，保存在 SharedPreferences 中
 */
public class SessionManager {
    private static final String PREF_NAME = "org.rj.stars.session";
    private static final String KEY_USER = "user";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_ACC = "acc";
    private static final String KEY_MBG = "mbg";
    private static final String KEY_SECRET = "secret";

    private static SessionManager mInstance;
    private final SharedPreferences mPreference;
    private final Gson gson = new Gson();
    private UserBean user;

    private SessionManager(Context context) {
        mPreference = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String json = mPreference.getString(KEY_USER, null);
        if (json != null) {
            user = gson.fromJson(json, UserBean.class);
        }
    }

    public static synchronized SessionManager getmInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SessionManager(context);
        }
        return mInstance;
    }

    public void login(UserBean user, String token) {
        mPreference.edit().putString(KEY_TOKEN, token).commit();
        updateInfo(user);
    }

    public void updateInfo(UserBean user) {
        this.user = user;
        mPreference.edit().putString(KEY_USER, gson.toJson(user)).commit();
    }

    public void logout() {
        user = null;
        mPreference.edit().remove(KEY_USER).remove(KEY_TOKEN).remove(KEY_MBG).commit();
    }

    public boolean isLogin() {
        return user != null && !TextUtils.isEmpty(getToken());
    }

    public UserBean getUser() {
        return user;
    }

    public int getID() {
        return user == null ? 0 : user.getId();
    }

    public String getName() {
        return user == null ? "" : user.getNickname();
    }

    public String getAvator() {
        return user == null || user.getAvatar() == null ? "" : user.getAvatar();
    }

    public String getToken() {
        return mPreference.getString(KEY_TOKEN, null);
    }

    public void saveAcc(String account) {
        mPreference.edit().putString(KEY_ACC, account).commit();
    }

    public String getAcc() {
        return mPreference.getString(KEY_ACC, "");
    }

    public void saveMbg(String bg) {
        mPreference.edit().putString(KEY_MBG, bg).commit();
    }

    public String getMbg() {
        return mPreference.getString(KEY_MBG, "");
    }

    public String encrypt(String seed, String text) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, seed).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public String decrypt(String seed, String encrypted) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, seed).doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
    }

    // the key is the seed with a random secret made once for this install, so it is not in the app itself
    private Cipher cipher(int mode, String seed) throws Exception {
        String secret = mPreference.getString(KEY_SECRET, null);
        if (secret == null) {
            byte[] random = new byte[16];
            new SecureRandom().nextBytes(random);
            secret = Base64.encodeToString(random, Base64.NO_WRAP);
            mPreference.edit().putString(KEY_SECRET, secret).commit();
        }
        byte[] key = MessageDigest.getInstance("MD5").digest((secret + seed).getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
