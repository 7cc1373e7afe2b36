/*
 * Draws a vertical column of index letters built from an IndexAdapter, and scrolls a RecyclerView
 * when a letter is touched. setup stores the list and the adapter, hooks refresh to the
 * RecyclerView adapter's data changes, and runs a first refresh. refresh rebuilds two parallel
 * lists: the letters, and the adapter position where each letter's run starts. Drawing and touch
 * share the same cell layout from getCellHeight and getColumnTop, so a touch lands on the letter
 * drawn under it. touchedIndex marks the highlighted letter and is cleared on lift and on every
 * rebuild.
 */
package com.symezo.subjectone.ui.widget.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A narrow column of index letters beside a list. The letters are the first pinyin letters of the
 * IndexAdapter's items; touching one scrolls the list to the first item with that letter.
 */
public class IndexBar extends View {

    /**
     * Parallel lists: positions.get(i) is the adapter position of the first item in the run whose
     * pinyin starts with letters.get(i).
     */
    private final List<String> letters = new ArrayList<>();
    private final List<Integer> positions = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * An upper bound on the cell height, so a few letters do not spread over the whole height of
     * the bar.
     */
    private final float maxCellHeight;
    private RecyclerView recyclerView;
    private IndexAdapter indexAdapter;
    /**
     * -1 means no letter is highlighted.
     */
    private int touchedIndex = -1;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        maxCellHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                getResources().getDisplayMetrics());
    }

    /**
     * Indexes the list shown by recyclerView through indexAdapter (the same adapter), and follows
     * its data changes.
     */
    public void setup(RecyclerView recyclerView, IndexAdapter indexAdapter) {
        this.recyclerView = recyclerView;
        this.indexAdapter = indexAdapter;
        // Changes, inserts and removals of the list's items each trigger a rebuild of the letters.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    refresh();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    refresh();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    refresh();
                }
            });
        }
        // Builds the letters at once, for data already in the adapter.
        refresh();
    }

    /**
     * Rebuilds the letters: one for each run of items with the same first pinyin letter.
     */
    public void refresh() {
        letters.clear();
        positions.clear();
        if (indexAdapter != null) {
            int count = indexAdapter.getItemCount();
            for (int i = 0; i < count; i++) {
                Indexable item = indexAdapter.getItem(i);
                // An item with no pinyin adds no letter and does not end the current run.
                if (item == null || TextUtils.isEmpty(item.getPinyin())) {
                    continue;
                }
                String letter = item.getPinyin().substring(0, 1).toUpperCase();
                // A letter is added only when it differs from the previous one. A sorted list
                // therefore gives each letter once, while a list ordered A, B, A gives A twice,
                // each pointing to its own run.
                if (letters.isEmpty() || !letters.get(letters.size() - 1).equals(letter)) {
                    letters.add(letter);
                    positions.add(i);
                }
            }
        }
        // The old highlight index may not exist among the new letters, so it is cleared.
        touchedIndex = -1;
        invalidate();
    }

    private float getCellHeight() {
        if (letters.isEmpty()) {
            return 0;
        }
        // Cells share the padded height evenly but never exceed maxCellHeight; e.g. 20 letters in
        // 600 px give 30 px per cell, unless 18 dp is smaller.
        float usable = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(usable / letters.size(), maxCellHeight);
    }

    private float getColumnTop() {
        float usable = getHeight() - getPaddingTop() - getPaddingBottom();
        // Centres the column by splitting the space left over after all cells equally above and
        // below.
        return getPaddingTop() + (usable - getCellHeight() * letters.size()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellHeight = getCellHeight();
        float top = getColumnTop();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative and descent positive, so this offset centres each letter's glyph box
        // in its cell.
        float baselineOffset = cellHeight / 2 - (metrics.ascent + metrics.descent) / 2;
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == touchedIndex ? Color.parseColor("#1E88E5") : Color.parseColor("#666666"));
            paint.setFakeBoldText(i == touchedIndex);
            canvas.drawText(letters.get(i), x, top + cellHeight * i + baselineOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no letters the touch is not consumed and goes on to the views beneath.
        if (letters.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Maps the touch's y to a cell; the clamp makes a finger above or below the column
                // select the first or last letter.
                int index = (int) ((event.getY() - getColumnTop()) / getCellHeight());
                index = Math.max(0, Math.min(letters.size() - 1, index));
                // Scrolls only when the letter changes, so moving within one cell does not repeat
                // the scroll.
                if (index != touchedIndex) {
                    touchedIndex = index;
                    scrollTo(positions.get(index));
                    invalidate();
                }
                // Returning true claims the gesture, so the later MOVE and UP events keep arriving
                // here.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedIndex = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void scrollTo(int position) {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // A LinearLayoutManager puts the item at the very top; other managers only scroll until it
        // is visible.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }
}
