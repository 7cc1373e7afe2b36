/*
 * Lists SpecialType entries in a RecyclerView, each row showing the entry's class name, its item
 * count and a round numbered badge whose fill cycles through a fixed palette. bindTypeViewHolder
 * fills a row and sets its divider lines from the position. Row taps report the position to
 * OnSpecialTypeClickListener.
 */
package com.symezo.subjectone.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.entity.SpecialType;
import com.symezo.subjectone.util.AppHelper;

import java.util.List;

public class SpecialTypeAdapter extends RecyclerView.Adapter {

    private List<SpecialType> types;
    private Context context;
    /**
     * Badge fills, picked by position modulo the array length.
     */
    private int[] colors = new int[]{
            Color.parseColor("#87CEFA"),
            Color.parseColor("#7DE5CB"),
            Color.parseColor("#FF9999"),
            Color.parseColor("#DDA0DD"),
            Color.parseColor("#F4A460")
    };
    private OnSpecialTypeClickListener listener;

    public SpecialTypeAdapter(Context context, List<SpecialType> types) {
        this.context = context;
        this.types = types;
    }

    public SpecialTypeViewHolder createTypeViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_special_type, parent, false);
        return new SpecialTypeViewHolder(view);
    }

    public void setListener(OnSpecialTypeClickListener listener) {
        this.listener = listener;
    }

    public void bindTypeViewHolder(SpecialTypeViewHolder holder, final int position) {
        if (types != null) {
            int count = types.size();
            if (count == 0) {
                return;
            }
            SpecialType item = types.get(position);
            if (item != null) {
                holder.titleText.setText(item.getClassName());
                // Badges count from 1, so position 0 shows 1.
                holder.iconText.setText(String.valueOf(position + 1));
                // Position 7 picks colors[7 % 5], the third entry, and the badge gets an oval
                // shape filled with it.
                AppHelper.setShapeBackground(
                        holder.iconText, GradientDrawable.OVAL, 0, 0,
                        0, colors[position % colors.length]);
                holder.countText.setText(String.valueOf(item.getItemNum()));
                // Unguarded listener call: setListener must run before any row can be tapped.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onTypeClick(position);
                    }
                });
            }
            // Even positions keep the vertical divider and odd ones hide it, e.g. 0 shows it and 1
            // doesn't. This runs even for a null entry, so a recycled row always gets both lines
            // reset.
            if (position % 2 != 0) {
                holder.lineVertical.setVisibility(View.GONE);
            } else {
                holder.lineVertical.setVisibility(View.VISIBLE);
            }
            holder.lineHorizontal.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return types != null ? types.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTypeViewHolder((SpecialTypeViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTypeViewHolder(parent, viewType);
    }

    public class SpecialTypeViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView countText;
        private TextView iconText;
        private View lineVertical;
        private View lineHorizontal;

        public SpecialTypeViewHolder(View itemView) {
            super(itemView);
            iconText = itemView.findViewById(R.id.tv_icon);
            titleText = itemView.findViewById(R.id.tv_title);
            countText = itemView.findViewById(R.id.tv_count);
            lineVertical = itemView.findViewById(R.id.view_line_v);
            lineHorizontal = itemView.findViewById(R.id.view_line_h);
        }
    }

    public interface OnSpecialTypeClickListener {
        void onTypeClick(int position);
    }
}
