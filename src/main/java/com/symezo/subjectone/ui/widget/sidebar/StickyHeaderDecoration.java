/*
 * Draws group headers over a RecyclerView without making them items of the adapter. getItemOffsets
 * reserves a header's height above each item that starts a group; onDrawOver paints headers into
 * those gaps, then paints the first visible item's header pinned at the top. getHeader creates,
 * binds and measures the header views and keeps them in a map by header id, so each id is inflated
 * once and reused by both passes.
 */
package com.symezo.subjectone.ui.widget.sidebar;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws the headers of a StickyRecyclerHeadersAdapter: each header above the first item of its
 * header id (room is made by the item offset), and the header of the top item pinned at the top
 * of the list, pushed up by the next header as it arrives.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private final StickyRecyclerHeadersAdapter adapter;
    // Header views by header id; a header's look depends only on its id.
    private final Map<Long, View> headers = new HashMap<>();

    public StickyHeaderDecoration(StickyRecyclerHeadersAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The gap equals the header's height, which getHeader measures before returning; every
        // other item gets no gap.
        if (position != RecyclerView.NO_POSITION && isFirstOfHeader(position)) {
            outRect.set(0, getHeader(parent, position).getHeight(), 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int pinnedPosition = RecyclerView.NO_POSITION;
        View pinnedChild = null;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            // The first child in drawing order with a valid position is taken as the item whose
            // header gets pinned.
            if (pinnedChild == null) {
                pinnedChild = child;
                pinnedPosition = position;
            }
            if (isFirstOfHeader(position)) {
                View header = getHeader(parent, position);
                int top = child.getTop() - header.getHeight();
                // A header whose gap has scrolled to or above the list's top edge is not drawn
                // here; the pinned header takes that place.
                if (top > 0) {
                    drawHeader(canvas, header, left, top);
                }
            }
        }
        if (pinnedChild == null) {
            return;
        }
        // The top item's header stays at the top until the next group's header reaches it.
        View header = getHeader(parent, pinnedPosition);
        int top = parent.getPaddingTop();
        long headerId = adapter.getHeaderId(pinnedPosition);
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position <= pinnedPosition) {
                continue;
            }
            // Finds the first later visible item from another group and, if its header would
            // overlap the pinned one, moves the pinned header up by the overlap. E.g. a pinned top
            // of 0, a header height of 40 and a next header starting at 25 give top = 25 − 40 =
            // −15, so the pinned header slides out as the next one arrives.
            if (adapter.getHeaderId(position) != headerId) {
                View next = getHeader(parent, position);
                int nextTop = child.getTop() - next.getHeight();
                if (nextTop < top + header.getHeight()) {
                    top = nextTop - header.getHeight();
                }
                // Only the first item of a different group matters, so the scan stops there.
                break;
            }
        }
        drawHeader(canvas, header, left, top);
    }

    private boolean isFirstOfHeader(int position) {
        // Position 0 always starts a group; any later position starts one when its id differs from
        // the previous position's id.
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    private void drawHeader(Canvas canvas, View header, int left, int top) {
        canvas.save();
        canvas.translate(left, top);
        header.draw(canvas);
        canvas.restore();
    }

    @SuppressWarnings("unchecked")
    private View getHeader(RecyclerView parent, int position) {
        long headerId = adapter.getHeaderId(position);
        View header = headers.get(headerId);
        // The header is bound with whichever position first asks for this id, so its content must
        // depend only on the id.
        if (header == null) {
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            header = holder.itemView;
            headers.put(headerId, header);
        }
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // Measures and lays out again only when the list's width changed or the view requested
        // layout, so an unchanged header is not re-measured on every frame.
        if (header.getWidth() != width || header.isLayoutRequested()) {
            ViewGroup.LayoutParams params = header.getLayoutParams();
            // Math.max keeps the width from going negative before the list has a size.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY);
            // A fixed positive height in the layout params is used exactly; otherwise the header
            // takes its natural height.
            int heightSpec = params != null && params.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(widthSpec, heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        return header;
    }
}
