/*
 * Wraps the system location service. isEnbled tells whether GPS or network positioning is switched
 * on, exec takes the first cached fix among the enabled providers, and getMyLocation returns that
 * fix, or 0,0 until exec finds one.
 */
package com.zenroria.newagency.activity;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 定位工具类
 */
public class LocationUtil {

	private LocationManager locationManager;

	/**
	 * Defaults to 0,0, and getMyLocation returns that until exec finds a fix.
	 */
	private MyLocation myLocation = new MyLocation(0.0, 0.0);

	public LocationUtil(Activity activity) {
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * 是否有已开启的定位方式
	 */
	public boolean isEnbled() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * 从已开启的定位方式中取得位置
	 */
	public void exec() {
		// Without location permission these calls throw SecurityException, which is swallowed and
		// leaves the previous position in place.
		try {
			// Only enabled providers are tried, in the order the manager lists them.
			// getLastKnownLocation reads a cached fix without requesting a new one, so it can
			// return null.
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null) {
					myLocation = new MyLocation(location.getLatitude(), location.getLongitude());
					return;
				}
			}
		} catch (SecurityException e) {
		}
	}

	public MyLocation getMyLocation() {
		return myLocation;
	}
}
