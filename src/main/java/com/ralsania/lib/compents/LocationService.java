/*
 * Sticky service that stops itself once LocationHelper already holds a two-element
 * latitude/longitude array, and otherwise starts a location request whose LocationCallback is
 * bound to this service.
 */
package com.ralsania.lib.compents;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class LocationService extends Service {
	int retryCount = 3;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.w("Location", "on start command");
		requestLocation();
		// START_STICKY asks the system to restart the service after it is killed, which calls
		// requestLocation again.
		return Service.START_STICKY;
	}
	
	final void requestLocation() {
        LocationHelper helper = LocationHelper.getInstance(this);
        double[] latlng = helper.getLastLocation();
        if (latlng != null && latlng.length == 2) {
        	Log.w("Location", "success");
			stopSelf();
			return;
        }
        helper.startLocation(new LocationCallback(this));
    }
}
