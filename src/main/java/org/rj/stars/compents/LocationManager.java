package org.rj.stars.compents;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.rj.stars.StarApplication;
import org.rj.stars.services.LocationService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 定位：设备位置取自系统的定位服务(GPS、网络)。<br/>
 * 位置以 {经度, 纬度} 表示，尚无位置时为空数组。最近一次位置及所在城市保存在 SharedPreferences 中。
 */
public class LocationManager {
    private static final String TAG = "LocationManager";
    private static final String PREFS_NAME = "location";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_CITY = "city";
    /** 定位超时 **/
    private static final long LOCATE_TIMEOUT = 30 * 1000;
    private static final String[] PROVIDERS = {android.location.LocationManager.GPS_PROVIDER,
            android.location.LocationManager.NETWORK_PROVIDER};

    private static LocationManager instance;

    private final Context context;
    private final android.location.LocationManager systemManager;
    private final SharedPreferences preferences;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<onLocationListener> listeners = new ArrayList<onLocationListener>();
    private boolean locating;
    private double[] lastLocation;
    private String city;

    public interface onLocationListener {
        /**
         * @param location {经度, 纬度}
         */
        void onLocation(double[] location);

        void onLocationFailed();
    }

    public static synchronized LocationManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new LocationManager(appContext);
        }
        return instance;
    }

    private LocationManager(Context context) {
        this.context = context;
        systemManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences.contains(KEY_LONGITUDE) && preferences.contains(KEY_LATITUDE)) {
            lastLocation = new double[]{Double.longBitsToDouble(preferences.getLong(KEY_LONGITUDE, 0)),
                    Double.longBitsToDouble(preferences.getLong(KEY_LATITUDE, 0))};
            city = preferences.getString(KEY_CITY, null);
        }
    }

    /**
     * 最近一次的位置 {经度, 纬度}；从未定位成功时为空数组
     */
    public double[] getLastLocation() {
        Location known = getLastKnownLocation();
        if (known != null && (lastLocation == null || known.getLongitude() != lastLocation[0]
                || known.getLatitude() != lastLocation[1])) {
            saveLocation(known);
        }
        return lastLocation == null ? new double[0] : lastLocation.clone();
    }

    /**
     * 最近一次位置所在的城市，无法解析时为null
     */
    public String getCity() {
        if (city == null && lastLocation != null && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(lastLocation[1], lastLocation[0], 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    city = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
                    preferences.edit().putString(KEY_CITY, city).apply();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "get city failed: " + e.getMessage());
            }
        }
        return city;
    }

    /**
     * 重新定位，结果交给 listener(可为null)
     */
    public void reLocation(onLocationListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        if (locating) {
            return;
        }
        boolean requested = false;
        for (String provider : PROVIDERS) {
            try {
                if (systemManager != null && systemManager.isProviderEnabled(provider)) {
                    systemManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
                    requested = true;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                LogUtil.e(TAG, "request location from " + provider + " failed: " + e.getMessage());
            }
        }
        if (requested) {
            locating = true;
            handler.postDelayed(timeoutRunnable, LOCATE_TIMEOUT);
        } else {
            notifyFailed();
        }
    }

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            stopLocating();
            saveLocation(location);
            uploadLocation();
            List<onLocationListener> pending = new ArrayList<onLocationListener>(listeners);
            listeners.clear();
            for (onLocationListener l : pending) {
                l.onLocation(lastLocation.clone());
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.w(TAG, "locate timeout");
            stopLocating();
            notifyFailed();
        }
    };

    private void stopLocating() {
        locating = false;
        handler.removeCallbacks(timeoutRunnable);
        try {
            systemManager.removeUpdates(locationListener);
        } catch (Exception e) {
            LogUtil.e(TAG, "remove location updates failed: " + e.getMessage());
        }
    }

    private void notifyFailed() {
        List<onLocationListener> pending = new ArrayList<onLocationListener>(listeners);
        listeners.clear();
        for (onLocationListener l : pending) {
            l.onLocationFailed();
        }
    }

    private Location getLastKnownLocation() {
        Location best = null;
        if (systemManager == null) {
            return null;
        }
        for (String provider : PROVIDERS) {
            try {
                Location location = systemManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                LogUtil.e(TAG, "last location of " + provider + " failed: " + e.getMessage());
            }
        }
        return best;
    }

    private void saveLocation(Location location) {
        lastLocation = new double[]{location.getLongitude(), location.getLatitude()};
        city = null;
        preferences.edit().putLong(KEY_LONGITUDE, Double.doubleToRawLongBits(lastLocation[0]))
                .putLong(KEY_LATITUDE, Double.doubleToRawLongBits(lastLocation[1]))
                .remove(KEY_CITY).apply();
    }

    /**
     * 登录用户的新位置告知服务器(附近的人)
     */
    private void uploadLocation() {
        if (StarApplication.mRestAdapterNew == null || !SessionManager.getmInstance(context).isLogin()) {
            return;
        }
        StarApplication.mRestAdapterNew.create(LocationService.class).updateLocation(lastLocation[0], lastLocation[1],
                new ServiceResult<Object>(context) {
                    @Override
                    public void error() {
                        LogUtil.w(TAG, "update location failed");
                    }
                });
    }
}
