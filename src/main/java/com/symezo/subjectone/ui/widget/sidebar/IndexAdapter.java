package com.symezo.subjectone.ui.widget.sidebar;

/**
 * A list that an IndexBar can index: its items in adapter order, and whether position 0 is a top
 * row (such as the locate row) rather than an item of its own.
 */
public interface IndexAdapter {

    Indexable getItem(int position);

    int getItemCount();

    boolean isTopShow();
}
