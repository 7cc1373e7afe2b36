/*
 * A Robolectric shadow of Geocoder plus a helper that fixes where the device reports itself.
 * phoneIn turns on the network location provider and gives it a last known location. It also sets
 * the single address, with the given city as its locality, that getFromLocation returns for any
 * coordinates. The addresses live in a static field, so reset clears them between tests.
 */
package com.symezo.subjectone;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Where the phone is, for the location stand-in: the platform's last known location, and a
 * Geocoder (a shadow, named in @Config(shadows = Place.class)) that names its city.
 */
@Implements(Geocoder.class)
public class Place {

    private static List<Address> addresses = Collections.emptyList();

    @Implementation
    protected static boolean isPresent() {
        // Reports a geocoder as present, so code that checks isPresent goes on to call
        // getFromLocation.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Latitude, longitude and maxResults are ignored; every call returns the same list.
        return addresses;
    }

    @Resetter
    public static void reset() {
        addresses = Collections.emptyList();
    }

    public static void phoneIn(String city) {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(31.2);
        location.setLongitude(121.5);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        Address address = new Address(Locale.CHINA);
        address.setLocality(city);
        addresses = Collections.singletonList(address);
    }
}
