/*
 * Shows a picture full screen in a swipeable pager with a circle page indicator. The picture name
 * arrives as the intent extra picture_name and reaches a PictureFragment through its arguments
 * bundle. Only that one fragment is added, so the indicator shows a single circle. A page-change
 * listener forwards scroll and selection events to the indicator, and a circle click moves the
 * pager, keeping the two in step.
 */
package com.symezo.subjectone.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.symezo.subjectone.R;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.fragment.PictureFragment;
import com.symezo.subjectone.ui.widget.pager.CommonViewPager;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

/**
 * 查看大图
 */
public class ViewPictureActivity extends BaseActivity {

    private MagicIndicator magicIndicator; //图片提示器
    private CommonViewPager viewPager;
    private PictureFragmentAdapter adapter;
    private CircleNavigator navigator;
    private List<Fragment> fragments;
    /**
     * Null when the intent has no picture_name; it is passed to the fragment as is.
     */
    private String pictureName;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_view_picture);
    }

    @Override
    protected void initWidgets() {
        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.vp_picture);
    }

    @Override
    protected void initListener() {
        // Forwarding all three callbacks lets the indicator follow drag offsets as well as the
        // final selection.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }
        });
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            pictureName = getIntent().getStringExtra("picture_name");
        }
        navigator = new CircleNavigator(context);
        fragments = new ArrayList<>();
        PictureFragment pictureFragment = new PictureFragment();
        Bundle bundle = new Bundle();
        bundle.putString("picture_name", pictureName);
        pictureFragment.setArguments(bundle);
        fragments.add(pictureFragment);

        // Set from the list size so each page has exactly one circle.
        navigator.setCircleCount(fragments.size());
        navigator.setCircleColor(ContextCompat.getColor(context, R.color.white));
        navigator.setCircleClickListener(new CircleNavigator.OnCircleClickListener() {
            @Override
            public void onClick(int index) {
                // Tapping circle index i selects page i.
                viewPager.setCurrentItem(index);
            }
        });
        magicIndicator.setNavigator(navigator);
        viewPager.setOffscreenPageLimit(2);
        // The adapter is given the same list the indicator was counted from, so pages and circles
        // match.
        adapter = new PictureFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void initWindow() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition follows finish so the two fade animations replace the default
        // exit transition.
        finish();
        overridePendingTransition(R.anim.silde_alpha_in, R.anim.silde_alpha_out);
    }

    /**
     * 图片页适配器
     */
    private class PictureFragmentAdapter extends FragmentPagerAdapter {
        /**
         * Holds the activity's list itself rather than a copy, since the constructor only assigns
         * it.
         */
        private List<Fragment> fragmentList;

        public PictureFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragmentList = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            // A null list gives an empty pager instead of a NullPointerException.
            if (fragmentList != null) {
                return fragmentList.size();
            }
            return 0;
        }
    }
}
