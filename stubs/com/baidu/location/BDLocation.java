/*
 * Stand-in for the location SDK's result (com.baidu.location), which no registry serves: a
 * position from the platform's LocationManager and its address from the platform's Geocoder.
 * Fields with nothing known are null (the city too).
 */
package com.baidu.location;

public class BDLocation {
    String addrStr;
    String country;
    String province;
    String city;

    public String getAddrStr() {
        return addrStr;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    /** The administrative area code: the platform's Geocoder gives none, so always null. */
    public String getAdCode() {
        return null;
    }
}
