/*
 * Feeds a RecyclerView with a city list, optionally turning row 0 into a location row, and
 * supplies the sticky-header and index callbacks from each city's pinyin. The adapter copies the
 * cities into its own list, and setCities replaces the list and the showTop flag together.
 * getItemViewType decides the row kind, createCityViewHolder picks the layout from it, and
 * bindCityViewHolder fills the row and routes taps to the two listener interfaces. setSelectedCity
 * stores the located city and rebinds row 0, where bindCityViewHolder shows its name.
 */
package com.symezo.subjectone.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symezo.subjectone.R;
import com.symezo.subjectone.entity.City;
import com.symezo.subjectone.ui.widget.sidebar.IndexAdapter;
import com.symezo.subjectone.ui.widget.sidebar.Indexable;
import com.symezo.subjectone.ui.widget.sidebar.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class CityListAdapter extends RecyclerView.Adapter implements
        IndexAdapter, StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * When showTop is true, the entry at index 0 is counted in getItemCount but drawn as the
     * location row, so its name is never shown; it still feeds getHeaderId and getItem.
     */
    private List<City> cities;             // 城市列表
    private boolean showTop;               // 是否显示顶部
    private City selectedCity;             // 当前选择的城市
    private Context context;               // 上下文环境
    private OnLocateClickListener locateClickListener; // 定位点击监听器
    private OnCityClickListener cityClickListener;     // 城市点击监听器

    /**
     * 城市列表适配器构造函数
     * @param context 上下文环境
     * @param cities 城市列表
     * @param showTop 是否显示顶部定位区域
     */
    public CityListAdapter(Context context, List<City> cities, boolean showTop) {
        this.context = context;
        this.showTop = showTop;
        // 初始化城市列表，清空并添加新数据
        if (this.cities == null) {
            this.cities = new ArrayList<>();
        } else {
            this.cities.clear();
        }
        this.cities.addAll(cities);
    }

    /**
     * 获取选中城市
     * @return 城市对象
     */
    public City getSelectedCity() {
        return selectedCity;
    }

    /**
     * 创建ViewHolder实例
     * @param parent 父视图容器
     * @param viewType 视图类型
     * @return ViewHolder实例
     */
    @NonNull
    public CityViewHolder createCityViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // 11: 顶部定位视图类型
        if (viewType == 11) {
            view = LayoutInflater.from(context).inflate(R.layout.item_city_top, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_city_pick, parent, false);
        }
        return new CityViewHolder(view);
    }

    /**
     * 设置选中城市
     * @param city 城市对象
     */
    public void setSelectedCity(City city) {
        // Ignored when no location row is shown, since row 0 would then be an ordinary city.
        if (showTop) {
            selectedCity = city;
            notifyItemChanged(0);
        }
    }

    /**
     * 绑定ViewHolder
     * @param holder ViewHolder实例
     * @param position 数据项位置
     */
    public void bindCityViewHolder(@NonNull CityViewHolder holder, final int position) {
        int type = getItemViewType(position);
        // 处理定位视图类型
        if (type == 11) {
            // 设置选中城市名称
            if (selectedCity != null) {
                if (TextUtils.isEmpty(selectedCity.getAreaName())) {
                    holder.locateCityText.setText(context.getString(R.string.city_pick_locate_failed));
                } else {
                    holder.locateCityText.setText(selectedCity.getAreaName());
                }
            }
            // 设置定位点击监听
            holder.locateCityText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (locateClickListener != null) {
                        locateClickListener.onLocateClick(holder.locateCityText);
                    }
                }
            });
            // 设置重新定位点击监听
            holder.relocateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (locateClickListener != null) {
                        // 重置定位文本为"定位中"
                        holder.locateCityText.setText(context.getString(R.string.city_pick_locating));
                        // Both taps reach the same callback, and the view passed in (the city text
                        // or the relocate text) tells the listener which one fired; only the
                        // relocate tap first switches the text to the locating message.
                        locateClickListener.onLocateClick(holder.relocateText);
                    }
                }
            });
        } else {
            // 处理普通城市项
            City city = cities.get(position);
            // A null entry shows an empty name and gets no click listener.
            holder.cityNameText.setText(city != null ? city.getAreaName() : "");
            // 设置城市项点击监听
            if (cityClickListener != null && city != null) {
                // The city listener must be set before rows are bound: a row bound while it is
                // null gets no handler until it is bound again. The position reported is the one
                // captured at this bind.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (cityClickListener != null) {
                            Log.i("cityadapter","citycode:" + city.getAreaId());
                            cityClickListener.onCityClick(position, city);
                        }
                    }
                });
            }
        }
    }

    /**
     * 设置城市项点击监听器
     * @param listener 点击监听器
     */
    public void setCityClickListener(OnCityClickListener listener) {
        cityClickListener = listener;
    }

    /**
     * 设置定位点击监听器
     * @param listener 点击监听器
     */
    public void setLocateClickListener(OnLocateClickListener listener) {
        locateClickListener = listener;
    }

    /**
     * 更新城市数据
     * @param cities 新的城市列表
     * @param showTop 是否显示顶部定位区域
     */
    public void setCities(List<City> cities, boolean showTop) {
        // Replaces the list and the flag, then rebinds every row, since both the count and the
        // kind of row 0 may change.
        if (this.cities == null) {
            this.cities = new ArrayList<>();
        } else {
            this.cities.clear();
        }
        this.cities.addAll(cities);
        this.showTop = showTop;
        notifyDataSetChanged();
    }

    @Override
    public long getHeaderId(int position) {
        // Rows share a sticky header when their pinyin starts with the same char; the id is that
        // char's code, e.g. 'b' gives 98. The raw char is used, so 'B' (66) and 'b' (98) form
        // separate groups though both show B. Every pinyin must be non-empty, or charAt throws.
        return cities.get(position).getPinyin().charAt(0);
    }

    @Override
    public Indexable getItem(int position) {
        return cities.get(position);
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 11: 顶部定位视图, 10: 普通城市视图
        return position == 0 && showTop ? 11 : 10;
    }

    @Override
    public boolean isTopShow() {
        return showTop;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_header, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast needs the root view of item_city_header to be a TextView, since the header
        // holder wraps that root directly.
        TextView textView = (TextView) holder.itemView;
        // Shows the first pinyin letter upper-cased, the same letter getHeaderId groups by.
        textView.setText(String.valueOf(cities.get(position).getPinyin().toUpperCase().charAt(0)));
    }

    /**
     * ViewHolder内部类
     */
    class CityViewHolder extends RecyclerView.ViewHolder {
        private TextView cityNameText;     // 城市名称文本
        private TextView locateCityText;   // 定位城市文本
        private TextView relocateText;     // 重新定位文本

        public CityViewHolder(@NonNull View itemView) {
            // findViewById returns null for ids the inflated layout lacks, so a holder's usable
            // fields depend on which layout createCityViewHolder chose.
            super(itemView);
            // 初始化视图组件
            cityNameText = itemView.findViewById(R.id.tv_city_name);
            locateCityText = itemView.findViewById(R.id.tv_locate_city);
            relocateText = itemView.findViewById(R.id.tv_relocate);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createCityViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only builds CityViewHolder instances.
        bindCityViewHolder((CityViewHolder) holder, position);
    }

    /**
     * 城市项点击监听器接口
     */
    public interface OnCityClickListener {
        void onCityClick(int position, City city);
    }

    /**
     * 定位点击监听器接口
     */
    public interface OnLocateClickListener {
        void onLocateClick(View view);
    }
}
