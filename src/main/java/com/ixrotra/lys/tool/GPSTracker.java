/*
 * Tracks the user's position through LocationManager. The constructor picks a provider, seeds the
 * position with its last known one and registers this object for updates delivered on the main
 * looper; onLocationChanged then replaces the stored position. Callers may read latitude and
 * longitude at any time and should call stopUsingGPS when done, or updates keep arriving.
 */
package com.ixrotra.lys.tool;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/*
 * Position courante de l'utilisateur : le fournisseur GPS s'il est activé, sinon le réseau.
 * Part de la dernière position connue puis garde la plus récente reçue jusqu'à stopUsingGPS.
 * Sans position, latitude et longitude valent 0.
 */
public class GPSTracker implements LocationListener {

	// Mises à jour au plus toutes les 10 secondes ou tous les 10 mètres
	private static final long MIN_TIME_BW_UPDATES = 10000;
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

	private final LocationManager locationManager;
	private Location location = null;

	public GPSTracker(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String provider = null;
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			provider = LocationManager.GPS_PROVIDER;
		else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			provider = LocationManager.NETWORK_PROVIDER;
		// With both providers off nothing is registered and the position stays unset. Turning one
		// on later changes nothing, since the provider callbacks are empty.
		if (provider != null) {
			try {
				location = locationManager.getLastKnownLocation(provider);
				// Passing the main looper makes updates arrive on the main thread whichever thread
				// builds the tracker, so after construction location is only written there.
				locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES,
						MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
			} catch (SecurityException e) {
				// Permission de localisation refusée : pas de position
				location = null;
			}
		}
	}

	public double getLatitude() {
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	/** Arrête les mises à jour ; la dernière position reste lisible. */
	public void stopUsingGPS() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location newLocation) {
		// Each update simply replaces the stored position, without comparing accuracy or time.
		location = newLocation;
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
}
