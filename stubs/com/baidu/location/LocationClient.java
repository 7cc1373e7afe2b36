/*
 * Stand-in for the location SDK's client (com.baidu.location), which no registry serves.
 * start()/restart() take the newest last known location of the platform's LocationManager (its
 * enabled providers; GPS only with setOpenGps(true); no permission = no location) and, with
 * setIsNeedAddress(true), its address from the platform's Geocoder (locality = city), off the main
 * thread; then each registered listener gets one BDLocation on the main thread, unless stop()
 * came first. Nothing known gives a BDLocation whose city is null.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Each start() or restart() runs one lookup on a new thread and delivers its result once. A later
 * start() makes an earlier pending result be dropped, through the request counter. stop() only
 * blocks delivery and does not end the thread. The real client keeps locating at the option's scan
 * span (1000 ms or more), whereas here nothing repeats.
 */
public class LocationClient {
    private final Context context;
    private final Geocoder geocoder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private int request;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.geocoder = new Geocoder(this.context);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        final int current = ++request;
        final LocationClientOption requestOption = option;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation result = locate(requestOption);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!started || current != request) {
                            return;
                        }
                        for (BDAbstractLocationListener listener : new ArrayList<BDAbstractLocationListener>(listeners)) {
                            listener.onReceiveLocation(result);
                        }
                    }
                });
            }
        }).start();
    }

    public void restart() {
        start();
    }

    public void stop() {
        started = false;
    }

    private BDLocation locate(LocationClientOption requestOption) {
        BDLocation result = new BDLocation();
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                for (String provider : manager.getProviders(true)) {
                    if (LocationManager.GPS_PROVIDER.equals(provider) && !requestOption.openGps) {
                        continue;
                    }
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                }
            }
        } catch (SecurityException e) {
            best = null;
        }
        if (best == null) {
            return result;
        }
        if (requestOption.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> addresses = geocoder.getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    result.city = addresses.get(0).getLocality();
                }
            } catch (IOException e) {
                result.city = null;
            } catch (IllegalArgumentException e) {
                result.city = null;
            }
        }
        return result;
    }
}
