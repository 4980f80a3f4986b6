/*
 * Keeps a local copy of the server's mute data and share template so later checks don't need a
 * network call. Each setCache* method asks AppStartService for the audience mute list, anchor mute
 * list, system mute state or share template. Its callback stores the result as Gson JSON in the
 * default SharedPreferences. The getCache*, check* and share-text methods read that JSON back, and
 * each read decodes it again. Audience and anchor loads both refill the same uids list, so a list
 * returned by one is cleared and replaced by the next load of either kind.
 */
package org.rj.stars.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.rj.stars.StarApplication;
import org.rj.stars.services.AppStartService;
import org.rj.stars.services.result.ServiceResult;

public class AppStartCacheUtil {

    private Context mContext;
    /**
     * Captured once from SessionManager in the constructor; every request from this instance uses
     * that id.
     */
    private int uid;
    private SharedPreferences preferences;

    private AppStartService service;

    /**
     * Shared buffer that loadCacheUids clears and refills; getCacheShutupAudiences and
     * getCacheShutupAnchors both return this same object.
     */
    private ArrayList<AppStartService.ShutupInfo> uids;
    private boolean shutupSysState;
    /**
     * Last share template seen; loadCacheShareTpl falls back to it when stored JSON decodes to
     * null.
     */
    private AppStartService.ShareTpl shpTpl;

    public AppStartCacheUtil(Context context) {
        this.mContext = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.service = StarApplication.mRestAdapterNew.create(AppStartService.class);
        this.uid = SessionManager.getmInstance(context).getID();
        this.uids = new ArrayList<AppStartService.ShutupInfo>();
    }

    /**
     * Asynchronous: the cache changes only when the callback's success runs, so a read right after
     * this call may still see old data.
     */
    public void setCacheShutupAudiences() {
        service.getShutupAudiences(uid, new ServiceResult<ArrayList<AppStartService.ShutupInfo>>(mContext) {
            @Override
            public void success(ArrayList<AppStartService.ShutupInfo> shutupInfos) {
                super.success(shutupInfos);
                saveCacheUids(Constant.SHUTUP_AUDIENCES, shutupInfos);
            }
        });
    }

    public ArrayList<AppStartService.ShutupInfo> getCacheShutupAudiences() {
        loadCacheUids(Constant.SHUTUP_AUDIENCES);
        return uids;
    }

    /**
     * Reloads the cached list from preferences on every call, then scans it linearly for a
     * matching uid.
     */
    public boolean checkUidShutupAudienceState(int uid) {
        ArrayList<AppStartService.ShutupInfo> arrUids = getCacheShutupAudiences();
        if (arrUids != null && arrUids.size() > 0) {
            for (int i = 0; i < arrUids.size(); i++) {
                if (arrUids.get(i).uid == uid)
                    return true;
            }
        }

        return false;
    }

    /**
     * Loads the list, then adds the uid only if absent and writes the whole list back; e.g. cache
     * [5, 7] plus 9 saves [5, 7, 9], while adding 7 saves nothing.
     */
    public void addCacheShutupAudience(int uid) {
        getCacheShutupAudiences();
        AppStartService.ShutupInfo shutupInfo = new AppStartService.ShutupInfo();
        shutupInfo.uid = uid;
        if (!checkUidShutupAudienceState(uid)) {
            uids.add(shutupInfo);
            saveCacheUids(Constant.SHUTUP_AUDIENCES, uids);
        }
    }


    public void setCacheShutupSysState() {
        service.getShutupSysState(uid, new ServiceResult<AppStartService.ShutupSysState>(mContext) {
            @Override
            public void success(AppStartService.ShutupSysState shutupSysState) {
                super.success(shutupSysState);
                saveCacheState(Constant.SHUTUP_SYS_STATE, shutupSysState);
            }
        });
    }

    /**
     * If nothing has been stored yet, returns the field's previous value, which is false for a new
     * instance.
     */
    public boolean getCacheShutupSysState() {
        loadCacheShutupSysState(Constant.SHUTUP_SYS_STATE);
        return shutupSysState;
    }

    public void setCacheShutupAnchors() {
        service.getShutupAnchors(uid, new ServiceResult<ArrayList<AppStartService.ShutupInfo>>(mContext) {
            @Override
            public void success(ArrayList<AppStartService.ShutupInfo> shutupInfos) {
                super.success(shutupInfos);
                saveCacheUids(Constant.SHUTUP_ANCHORS, shutupInfos);
            }
        });
    }

    public ArrayList<AppStartService.ShutupInfo> getCacheShutupAnchors() {
        loadCacheUids(Constant.SHUTUP_ANCHORS);
        return uids;

    }

    public boolean checkUidShutupAnchorState(int uid) {
        ArrayList<AppStartService.ShutupInfo> arrUids = getCacheShutupAnchors();
        if (arrUids != null && arrUids.size() > 0) {
            for (int i = 0; i < arrUids.size(); i++) {
                if (arrUids.get(i).uid == uid)
                    return true;
            }
        }

        return false;
    }

    public void addCacheShutupAnchor(int uid) {
        getCacheShutupAnchors();
        AppStartService.ShutupInfo shutupInfo = new AppStartService.ShutupInfo();
        shutupInfo.uid = uid;
        if (!checkUidShutupAnchorState(uid)) {
            uids.add(shutupInfo);
            saveCacheUids(Constant.SHUTUP_ANCHORS, uids);
        }
    }


    /**
     * Clearing before decoding means an absent key or an empty stored list leaves uids empty
     * rather than holding the other list's entries.
     */
    private void loadCacheUids(String key) {
        String uis = loadCache(key);
        uids.clear();
        if (uis != null) {
            Gson gson = new Gson();
            List<AppStartService.ShutupInfo> temp = gson.fromJson(uis, new TypeToken<ArrayList<AppStartService.ShutupInfo>>() {
            }.getType());
            if (temp != null && temp.size() > 0)
                this.uids.addAll(temp);
        }
    }

    private void loadCacheShutupSysState(String key) {
        String shutupSysState_temp = loadCache(key);
        if (shutupSysState_temp != null) {
            Gson gson = new Gson();
            AppStartService.ShutupSysState shutupSysState_temp1 = gson.fromJson(shutupSysState_temp, new TypeToken<AppStartService.ShutupSysState>() {
            }.getType());
            this.shutupSysState = shutupSysState_temp1.shutupState;
        }
    }

    /**
     * Returns null when the key was never written, which every caller checks before decoding.
     */
    protected String loadCache(String key) {
        LogUtil.d("base", "base activity load cache");
        return preferences.getString(key, null);
    }

    /**
     * A null or empty list is not written, so an empty server answer leaves the earlier cached
     * list in place.
     */
    private void saveCacheUids(String key, ArrayList<AppStartService.ShutupInfo> sui) {
        if (sui != null && !sui.isEmpty()) {
            Gson gson = new Gson();
            saveCache(key, gson.toJson(sui));
        }
    }

    private void saveCacheState(String key, AppStartService.ShutupSysState sui) {
        if (sui != null) {
            Gson gson = new Gson();
            saveCache(key, gson.toJson(sui));
        }
    }

    /**
     * commit() writes synchronously, so a load right after a save sees the new value.
     */
    protected void saveCache(String key, String content) {
        LogUtil.d("base", "base activity save cache" + key);
        preferences.edit().putString(key, content).commit();
    }

    protected void saveCache(String key, boolean b) {
        LogUtil.d("base", "base activity save cache" + key);
        preferences.edit().putBoolean(key, b).commit();
    }

    /**
     * Every path ends in a saved template. A non-null server template is used first. Otherwise the
     * cached one is used, and failing that a built-in default title and content with a ${nickname}
     * placeholder.
     */
    public void setCacheShareTpl(){
        service.getShareTpl(new ServiceResult<AppStartService.ShareTpl>(mContext){
            @Override
            public void success(AppStartService.ShareTpl shareTpl) {
                super.success(shareTpl);
                if(shareTpl == null){
                    if(loadCacheShareTpl(Constant.SHARE_TPL) != null){
                        shpTpl = loadCacheShareTpl(Constant.SHARE_TPL);
                    }else{
                        shpTpl = new AppStartService.ShareTpl();
                        shpTpl.title = "星模直播";
                        shpTpl.content = "我感觉自己要火了！${nickname}正在用手机直播，猛戳强力围观。";
                    }
                }else{
                    shpTpl = shareTpl;
                }
                saveShareTpl(Constant.SHARE_TPL, shpTpl);
            }

            // Network failure follows the same fallback as a null response: cached template if
            // present, else the built-in default.
            @Override
            public void error() {
                if(loadCacheShareTpl(Constant.SHARE_TPL) != null){
                    shpTpl = loadCacheShareTpl(Constant.SHARE_TPL);
                }else{
                    shpTpl = new AppStartService.ShareTpl();
                    shpTpl.title = "星模直播";
                    shpTpl.content = "我感觉自己要火了！${nickname}正在用手机直播，猛戳强力围观。";
                }
                saveShareTpl(Constant.SHARE_TPL, shpTpl);
            }
        });
    }

    private void saveShareTpl(String key, AppStartService.ShareTpl shareTpl){
        if (shareTpl != null) {
            Gson gson = new Gson();
            saveCache(key, gson.toJson(shareTpl));
        }
    }

    /**
     * Returns null only when nothing is stored under the key; a successful decode also updates
     * shpTpl.
     */
    public AppStartService.ShareTpl loadCacheShareTpl(String key){
        AppStartService.ShareTpl shareTpl = null;
        String shareTpl_temp = loadCache(key);
        if(shareTpl_temp != null){
            Gson gson = new Gson();
            shareTpl = gson.fromJson(shareTpl_temp, new TypeToken<AppStartService.ShareTpl>(){}.getType());
            if(shareTpl != null){
                shpTpl = shareTpl;
            }else{
                shareTpl = shpTpl;
            }
        }
        return shareTpl;
    }

    public String getShareTitle(String nickname){
        // Needs a stored template. quoteReplacement makes '$' or '\' in the nickname literal; e.g.
        // title "${nickname} live" with "Ann" gives "Ann live".
        String title = loadCacheShareTpl(Constant.SHARE_TPL).title.replaceAll("\\$\\{nickname\\}", Matcher.quoteReplacement(nickname));
        return title;
    }

    /**
     * 分享内容
     */
    public String getShareContent(String nickname, String subject){
        // Replaces ${nickname}, then ${subject}; a null subject removes that placeholder, so
        // "${nickname}: ${subject}" with "Ann" and null gives "Ann: ".
        String content = loadCacheShareTpl(Constant.SHARE_TPL).content;
        if(content != null){
            content = content.replaceAll("\\$\\{nickname\\}", Matcher.quoteReplacement(nickname));
            if(subject != null)
                content = content.replaceAll("\\$\\{subject\\}", Matcher.quoteReplacement(subject));
            else
                content = content.replaceAll("\\$\\{subject\\}", "");
        }
        return content;
    }
}
