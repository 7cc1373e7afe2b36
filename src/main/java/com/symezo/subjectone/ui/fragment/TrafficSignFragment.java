/*
 * Shows one traffic-sign category as a web page. newInstance stores the page address in the
 * fragment's arguments, and onCreateView reads it back and loads it into the layout's WebView.
 * Keeping the address in the arguments bundle, not in a field, lets it come back when the system
 * recreates the fragment.
 */
package com.symezo.subjectone.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.symezo.subjectone.R;

/**
 * 交通标志的一个分类页：用WebView显示该分类的页面（json/traffic_sign.json 中的 url）
 */
public class TrafficSignFragment extends Fragment {

    private static final String ARG_URL = "url";

    public static TrafficSignFragment newInstance(String url) {
        TrafficSignFragment fragment = new TrafficSignFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_traffic_sign, container, false);
        WebView webView = view.findViewById(R.id.wv_traffic_sign);
        // Fixes the page's text zoom at 100 percent.
        webView.getSettings().setTextZoom(100);
        // A missing arguments bundle or an empty address leaves the WebView blank rather than
        // loading anything.
        String url = getArguments() != null ? getArguments().getString(ARG_URL) : null;
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return view;
    }
}
