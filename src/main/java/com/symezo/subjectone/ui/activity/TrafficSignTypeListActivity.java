/*
 * Builds a tabbed pager of traffic sign categories from a bundled JSON asset. initData reads
 * json/traffic_sign.json, parses it into TrafficSignType entries and fills two index-aligned
 * lists: each entry's class name becomes a tab title and its URL becomes a TrafficSignFragment. An
 * anonymous pager adapter serves both lists by position. The TabLayout is then bound to the pager,
 * so its tabs come from the page titles.
 */
package com.symezo.subjectone.ui.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.symezo.subjectone.R;
import com.symezo.subjectone.util.AssetUtils;
import com.symezo.subjectone.util.JsonUtils;
import com.symezo.subjectone.entity.TrafficSignType;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.fragment.TrafficSignFragment;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class TrafficSignTypeListActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Kept in the same order as titles; the adapter reads both lists with the same position, so an
     * entry added to one must be added to the other.
     */
    private List<Fragment> fragments;
    private List<String> titles;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_traffic_sign_list);
    }

    @Override
    protected void initWidgets() {
        tabLayout = findViewById(R.id.tl_tabs);
        viewPager = findViewById(R.id.vp_traffic_sign);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

        List<TrafficSignType> trafficSignTypes = JsonUtils.parseList(AssetUtils.readAssetText(this, "json/traffic_sign.json"),
                new TypeToken<ArrayList<TrafficSignType>>() {
                });
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        // A null parse result leaves both lists empty, so the pager gets zero pages and no tabs
        // appear instead of failing.
        if (trafficSignTypes != null) {
            for (TrafficSignType item : trafficSignTypes) {
                titles.add(item.getClassName());
                fragments.add(TrafficSignFragment.newInstance(item.getUrl()));
            }
        }

        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        // Binding after setAdapter lets the tabs be created at once from getPageTitle, one tab per
        // page.
        tabLayout.setupWithViewPager(viewPager);
        // Keeps up to two pages on each side of the current one alive, so they are not destroyed
        // and rebuilt while swiping.
        viewPager.setOffscreenPageLimit(2);
    }

}
