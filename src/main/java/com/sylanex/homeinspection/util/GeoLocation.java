/*
 * Requests GPS updates, takes the first fix and stops listening. It then geocodes the fix on a new
 * thread, since Geocoder can block on network I/O, and posts the result to the listener through
 * mainHandler. lookUp returns an Address with the fix's coordinates whether or not geocoding found
 * anything.
 */
package com.sylanex.homeinspection.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * One GPS fix and its address (Android's LocationManager and Geocoder), handed back on the main
 * thread. The caller checks the location permission and that GPS is on.
 */
public class GeoLocation {

    public interface AddressFetchedListener {
        void onAddressFetched(Address address);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public GeoLocation(Context context) {
        this.context = context;
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates(final AddressFetchedListener listener) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A minimum time and distance of 0 ask for a fix as soon as one is available. The
        // callbacks run on the main looper.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Unregistering on the first fix ends the updates after one location.
                manager.removeUpdates(this);
                new Thread(() -> {
                    Address address = lookUp(location);
                    mainHandler.post(() -> listener.onAddressFetched(address));
                }).start();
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
        }, Looper.getMainLooper());
    }

    /** The address at the fix; without one, an Address holding just the coordinates. */
    private Address lookUp(Location location) {
        Address address = null;
        try {
            // With maxResults set to 1, only the first match is used.
            List<Address> found = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty()) address = found.get(0);
        } catch (Exception e) {
        }
        // A geocoder exception or an empty result both end up here with a coordinates-only
        // address.
        if (address == null) {
            address = new Address(Locale.getDefault());
            address.setAddressLine(0, "");
        }
        address.setLatitude(location.getLatitude());
        address.setLongitude(location.getLongitude());
        return address;
    }
}
