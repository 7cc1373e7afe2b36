package com.symezo.subjectone.ui.activity;

import android.content.pm.PackageManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.reflect.TypeToken;
import com.symezo.subjectone.R;
import com.symezo.subjectone.entity.City;
import com.symezo.subjectone.event.Event;
import com.symezo.subjectone.event.RxBus;
import com.symezo.subjectone.ui.adapter.CityListAdapter;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.sidebar.IndexBar;
import com.symezo.subjectone.ui.widget.sidebar.StickyHeaderDecoration;
import com.symezo.subjectone.ui.widget.titlebar.CitySearchTitleBar;
import com.symezo.subjectone.util.AssetUtils;
import com.symezo.subjectone.util.JsonUtils;
import com.symezo.subjectone.util.PermissionUtils;
import com.symezo.subjectone.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * City picker: the locate row on top, the cities of assets json/city.json under sticky pinyin
 * headers with an index bar, and a search field filtering by name or pinyin. A picked city is
 * stored as "city_name" and posted as event 1003; opened from the question bank screen
 * (is_come_question_bank) it goes back to that screen as event 1004 instead.
 */
public class CityPickActivity extends BaseActivity {

    private CitySearchTitleBar titleBar;
    private RecyclerView cityList;
    private IndexBar indexBar;
    private TextView emptyText;
    private CityListAdapter adapter;

    // The cities of the data file, sorted by pinyin.
    private final List<City> cities = new ArrayList<>();
    // The list with the locate row: CityListAdapter shows position 0 as the locate row but still
    // reads element 0 for its header and index letter, so a placeholder stands there.
    private final List<City> citiesWithTop = new ArrayList<>();
    // The located city; an empty name means the location failed.
    private City locatedCity;
    private boolean fromQuestionBank;
    private LocationClient locationClient;
    private LocationReceiver locationListener;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_city_pick);
    }

    @Override
    protected void initWidgets() {
        titleBar = findViewById(R.id.cstb_city_pick);
        cityList = findViewById(R.id.rv_city);
        indexBar = findViewById(R.id.ib_city_index);
        emptyText = findViewById(R.id.tv_city_empty);
    }

    @Override
    protected void initListener() {
        titleBar.setSearchChangeListener(new CitySearchTitleBar.OnSearchChangeListener() {
            @Override
            public void onSearchChange(String s) {
                filterCities(s);
            }
        });
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            fromQuestionBank = getIntent().getBooleanExtra("is_come_question_bank", false);
        }
        List<City> loaded = JsonUtils.parseList(AssetUtils.readAssetText(context, "json/city.json"),
                new TypeToken<List<City>>() {
                });
        if (loaded != null) {
            for (City city : loaded) {
                // Every city needs a pinyin: it gives the header and the index letter.
                if (city != null && !TextUtils.isEmpty(city.getAreaName()) && !TextUtils.isEmpty(city.getPinyin())) {
                    cities.add(city);
                }
            }
        }
        Collections.sort(cities, new Comparator<City>() {
            @Override
            public int compare(City c1, City c2) {
                return c1.getPinyin().compareToIgnoreCase(c2.getPinyin());
            }
        });
        citiesWithTop.add(new City("", "", getString(R.string.city_pick_locate_header)));
        citiesWithTop.addAll(cities);

        adapter = new CityListAdapter(context, citiesWithTop, true);
        adapter.setCityClickListener(new CityListAdapter.OnCityClickListener() {
            @Override
            public void onCityClick(int position, City city) {
                pickCity(city.getAreaName());
            }
        });
        adapter.setLocateClickListener(new CityListAdapter.OnLocateClickListener() {
            @Override
            public void onLocateClick(View view) {
                // A tap on the located city picks it; a tap on relocate, or on the city while
                // there is none, looks again.
                if (view.getId() == R.id.tv_locate_city && locatedCity != null
                        && !TextUtils.isEmpty(locatedCity.getAreaName())) {
                    pickCity(locatedCity.getAreaName());
                } else {
                    ((TextView) ((View) view.getParent()).findViewById(R.id.tv_locate_city)).setText(R.string.city_pick_locating);
                    relocate();
                }
            }
        });
        cityList.setLayoutManager(new LinearLayoutManager(context));
        cityList.setAdapter(adapter);
        cityList.addItemDecoration(new StickyHeaderDecoration(adapter));
        indexBar.setup(cityList, adapter);

        locationClient = new LocationClient(getApplicationContext());
        locationListener = new LocationReceiver();
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setScanSpan(0);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(locationListener);
        startLocation();
    }

    private void filterCities(String text) {
        String key = text == null ? "" : text.trim().toLowerCase();
        if (TextUtils.isEmpty(key)) {
            adapter.setCities(citiesWithTop, true);
            if (locatedCity != null) {
                adapter.setSelectedCity(locatedCity);
            }
            emptyText.setVisibility(View.GONE);
        } else {
            List<City> found = new ArrayList<>();
            for (City city : cities) {
                if (city.getAreaName().contains(key) || city.getPinyin().toLowerCase().startsWith(key)) {
                    found.add(city);
                }
            }
            adapter.setCities(found, false);
            emptyText.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
        }
        cityList.scrollToPosition(0);
    }

    private void pickCity(String cityName) {
        if (fromQuestionBank) {
            // The question bank screen stores the city itself when its choice is confirmed.
            RxBus.getInstance().post(Event.withData(1004, cityName));
        } else {
            PreferenceUtils.put(context, "city_name", cityName);
            RxBus.getInstance().post(Event.withData(1003, cityName));
        }
        finishWithAnim();
    }

    private void startLocation() {
        // Request code 1 is PermissionUtils' location group.
        if (PermissionUtils.hasMissingPermissionsFor(this, 1)) {
            PermissionUtils.requestPermissions(this, 1);
        } else {
            locationClient.start();
        }
    }

    private void relocate() {
        if (PermissionUtils.hasMissingPermissionsFor(this, 1)) {
            PermissionUtils.requestPermissions(this, 1);
        } else {
            locationClient.restart();
        }
    }

    private void showLocatedCity(String cityName) {
        String name = cityName == null ? "" : cityName;
        // A located name such as "上海市" is shown as the list's own "上海".
        for (City city : cities) {
            if (!TextUtils.isEmpty(name) && name.startsWith(city.getAreaName())) {
                name = city.getAreaName();
                break;
            }
        }
        locatedCity = new City("", name, "");
        adapter.setSelectedCity(locatedCity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 1) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        boolean allGranted = grantResults != null && grantResults.length > 0;
        if (grantResults != null) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
        }
        if (allGranted) {
            locationClient.restart();
        } else {
            showLocatedCity("");
        }
    }

    @Override
    public void onBackPressed() {
        finishWithAnim();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(locationListener);
        }
    }

    private class LocationReceiver extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Results arrive on the main thread.
            showLocatedCity(bdLocation == null ? "" : bdLocation.getCity());
            if (locationClient != null) {
                locationClient.stop();
            }
        }
    }
}
