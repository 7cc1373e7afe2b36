/*
 * Stand-in for the location SDK's result (com.baidu.location), which no registry serves: the
 * city of a position from the platform's LocationManager, found by the platform's Geocoder; null
 * when none is known.
 */
package com.baidu.location;

public class BDLocation {
    String city;

    public String getCity() {
        return city;
    }
}
