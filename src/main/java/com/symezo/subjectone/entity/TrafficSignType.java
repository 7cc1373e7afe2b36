package com.symezo.subjectone.entity;

/**
 * One tab of the traffic sign screen, read from assets json/traffic_sign.json: the tab title and
 * the address of the page the tab shows.
 */
public class TrafficSignType {

    private String className;
    private String url;

    public String getClassName() {
        return className;
    }

    public String getUrl() {
        return url;
    }
}
