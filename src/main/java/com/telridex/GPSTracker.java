/*
 * Takes a single location reading when constructed and exposes it through plain getters. It
 * registers no listener, so the values never change afterwards.
 */
package com.telridex;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device's last known location once, from GPS or else the network provider.
 * canGetLocation() is true when an enabled provider gave a location.
 */
public class GPSTracker {

	boolean canGetLocation = false;
	double latitude = 0, longitude = 0;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// GPS is tried before the network provider, and the first enabled provider with a cached
		// location wins and ends the loop.
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			if (locationManager.isProviderEnabled(provider)) {
				Location location = null;
				try {
					location = locationManager.getLastKnownLocation(provider);
				} catch (SecurityException e) {
				}
				if (location != null) {
					canGetLocation = true;
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					return;
				}
			}
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
