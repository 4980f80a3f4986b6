/*
 * Holds the app-wide gift catalogue in static fields: init seeds it from JSON cached in default
 * SharedPreferences, then fetches fresh live and classic gift lists from LiveService. A successful
 * fetch replaces both lists, rewrites the cache, refreshes the id-to-URL map and starts
 * downloading 25x25 bitmaps for every gift into giftBitMap, keyed by gift id. Callers reach the
 * data through getInstance. cleanBitMap recycles the bitmaps and clears the instance, so the next
 * getInstance runs init again.
 */
package org.rj.stars.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.rj.stars.StarApplication;
import org.rj.stars.beans.ClassicGiftsBean;
import org.rj.stars.beans.LiveGiftBean;
import org.rj.stars.services.LiveService;
import org.rj.stars.services.result.ServiceResult;

public class LiveGiftUtils {

    /**
     * SharedPreferences keys for the Gson JSON of the live and classic gift lists.
     */
    private static final String LIVE_NEW_CACHE = "live_new_cache";
    private static final String LIVE_CLASSIC_CACHE = "live_classic_cache";

    private static LiveGiftUtils liveGiftUtils;
    private static List<LiveGiftBean> gifts;
    private static List<ClassicGiftsBean> classicGifts;
    /**
     * Filled only after a successful network fetch; live and classic gifts share its id keys.
     */
    private static Map<Integer, Bitmap> giftBitMap;
    /**
     * Maps gift id to image URL from the live list only; entries are added or overwritten, never
     * removed.
     */
    private static Map<Integer, String> urlMap;
    private static ImageSize imageSize;

    /**
     * The first call runs init; the lists it exposes come from the cache until the fetch callback
     * replaces them.
     */
    public static LiveGiftUtils getInstance(Context mContext) {
        if (liveGiftUtils == null)
            init(mContext);
        return liveGiftUtils;
    }

    public static void init(Context mContext) {
        gifts = new ArrayList<LiveGiftBean>();
        classicGifts = new ArrayList<ClassicGiftsBean>();
        urlMap = new HashMap<Integer, String>();
        giftBitMap = new HashMap<Integer, Bitmap>();
        imageSize = new ImageSize(25, 25);

        // Cache first, so the getters return the last saved lists until the fetch succeeds; with
        // no cache they stay empty.
        loadCache(mContext);
        updateUrlMap();
        loadGiftList(StarApplication.mRestAdapterNew.create(LiveService.class), mContext, 0);
        liveGiftUtils = new LiveGiftUtils();
    }

    /**
     * Starts at retryCount 0 and retries on error while below 3, so at most four requests are
     * made.
     */
    private static void loadGiftList(final LiveService liveService, final Context mContext, final int retryCount) {
        liveService.getGifts(new ServiceResult<LiveService.GiftsInfo>(mContext) {
            @Override
            public void success(LiveService.GiftsInfo giftsInfo) {
                // A null response leaves the current lists and cache untouched.
                if (giftsInfo != null) {
                    gifts = giftsInfo.gifts;
                    classicGifts = giftsInfo.classicGifts;
                    saveCache(gifts, classicGifts, mContext);
                }
            }

            @Override
            public void error() {
                if (retryCount < 3)
                    loadGiftList(liveService, mContext, retryCount + 1);
                else
                    Log.e("LiveGiftUtils", "getGifts failed!!! ");
            }
        });
    }

    private static void saveCache(List<LiveGiftBean> liveGiftBean, List<ClassicGiftsBean> giftBean, Context mContext) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            Gson gson = new Gson();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(LIVE_NEW_CACHE, gson.toJson(liveGiftBean));
            editor.putString(LIVE_CLASSIC_CACHE, gson.toJson(giftBean));
            // apply writes in the background; the maps below are refreshed from the static lists,
            // not from the saved JSON.
            editor.apply();
            // Runs after the JSON writes in the same try, so a serialization failure also skips
            // both map refreshes.
            updateUrlMap();
            updateGiftDrawMap();
        } catch (Exception e) {
            Log.e("LiveGiftUtils", "saveCache failed!!!", e);
        }
    }

    private static void loadCache(Context mContext) {
        try {
            Gson gson = new Gson();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            String cache = preferences.getString(LIVE_NEW_CACHE, null);
            // A missing or empty entry leaves the list created by init.
            if (cache != null && !cache.isEmpty())
                gifts = gson.fromJson(cache, new TypeToken<List<LiveGiftBean>>() {
                }.getType());

            cache = preferences.getString(LIVE_CLASSIC_CACHE, null);
            if (cache != null && !cache.isEmpty())
                classicGifts = gson.fromJson(cache, new TypeToken<List<ClassicGiftsBean>>() {
                }.getType());
        } catch (Exception e) {
            Log.e("LiveGiftUtils", "loadCache failed!!!", e);
        }
    }

    private static void updateUrlMap() {
        try {
            for (LiveGiftBean temp : gifts)
                urlMap.put(temp.getId(), temp.getImageUrl());
        } catch (Exception e) {
            Log.e("LiveGiftUtils", "updateUrlMap failed!!!", e);
        }
    }

    //缓存礼物的bitmap
    private static void updateGiftDrawMap() {
        try {
            for (LiveGiftBean liveGiftBean : gifts) {
                loadImage(giftBitMap, liveGiftBean.getImageUrl(), liveGiftBean.getId(), 0);
            }
            for (ClassicGiftsBean giftBean : classicGifts) {
                loadImage(giftBitMap, giftBean.getImageUrl(), giftBean.getId(), 0);
            }
        } catch (Exception e) {
            Log.e("LiveGiftUtils", "updateGiftDrawMap failed!!!", e);
        }
    }

    /**
     * A failed download is retried up to three times, four attempts per gift, before a warning is
     * logged.
     */
    private static void loadImage(final Map<Integer, Bitmap> giftBitMap, final String giftUrl, final int giftId, final int retryCount) {
        StarApplication.mImageLoader.loadImage(giftUrl, imageSize, StarApplication.giftDisplayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Writes into the map reference captured at call time, so after cleanBitMap late
                // results go to the discarded map.
                giftBitMap.put(giftId, loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (retryCount < 3)
                    loadImage(giftBitMap, giftUrl, giftId, retryCount + 1);
                else
                    Log.w("LiveGiftUtils", "loadGiftImage failed!!!");
            }
        });
    }

    public List<LiveGiftBean> getLiveGifts() {
        return gifts;
    }

    public List<ClassicGiftsBean> getClassicGifts() {
        return classicGifts;
    }

    public Bitmap getResourceById(int giftId) {
        // Null while a bitmap has not arrived yet, or after cleanBitMap.
        return giftBitMap != null ? giftBitMap.get(giftId) : null;
    }

    public void cleanBitMap() {
        if (giftBitMap != null) {
            for (Map.Entry<Integer, Bitmap> entry : giftBitMap.entrySet()) {
                // Recycled bitmaps can no longer be drawn; getResourceById returns null from here
                // on because the map is dropped.
                if (entry.getValue() != null && !entry.getValue().isRecycled())
                    entry.getValue().recycle();
            }
            giftBitMap = null;
        }
        liveGiftUtils = null;
    }
}
