package com.symezo.subjectone.entity;

import com.symezo.subjectone.ui.widget.sidebar.Indexable;

/**
 * A city of the picker list (assets json/city.json): area id, area name and its pinyin, which
 * gives the sticky header and the index bar letter.
 */
public class City implements Indexable {

    private String areaId;
    private String areaName;
    private String pinyin;

    public City() {
    }

    public City(String areaId, String areaName, String pinyin) {
        this.areaId = areaId;
        this.areaName = areaName;
        this.pinyin = pinyin;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    @Override
    public String getPinyin() {
        return pinyin;
    }
}
