package com.symezo.subjectone.entity;

/**
 * A special practice type, read from assets json/special_type.json; itemNum is its question
 * count, filled in on screen.
 */
public class SpecialType {
    private int classId;
    private String className;
    private int itemNum;

    public int getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public int getItemNum() {
        return itemNum;
    }

    public void setItemNum(int itemNum) {
        this.itemNum = itemNum;
    }
}
