package com.symezo.subjectone.ui.widget.sidebar;

/**
 * An item of an indexed list: the first letter of its pinyin is its index letter.
 */
public interface Indexable {

    String getPinyin();
}
