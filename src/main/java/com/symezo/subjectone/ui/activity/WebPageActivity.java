/*
 * Displays a web page in a WebView whose address and title come from the launching Intent's
 * "detail_url" and "detail_title" extras. initWidgets binds the views and configures the WebView,
 * and initData then loads the URL, so it relies on those views already being bound. Links with
 * an http prefix stay inside the WebView, while other schemes and downloads are handed to outside
 * apps through ACTION_VIEW. File inputs on the page open a system image chooser: the pending
 * callback is kept in a field and answered in onActivityResult. Back walks the page history before
 * closing, and onDestroy tears the WebView down.
 */
package com.symezo.subjectone.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.symezo.subjectone.R;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.common.CommonToast;
import com.symezo.subjectone.ui.widget.titlebar.CommonTitleBar;

/**
 * 介绍：基于webview的web页面加载界面
 * 其他拓展功能：
 * 1.返回按钮会首先判断可否返回上一级网页，如果可以，则返回上一级网页
 * 2.非http链接及文件下载交给外部应用打开
 * 3.网页中选择图片
 */
public class WebPageActivity extends BaseActivity implements View.OnClickListener {
    private CommonTitleBar titleBar;
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Single-Uri file callback, answered and cleared in onActivityResult for request code 1 or
     * when a pick comes back empty.
     */
    public ValueCallback<Uri> uploadMessage;
    /**
     * Callback handed over by the page's file input through onShowFileChooser; it is answered and
     * cleared for request code 2 or when a pick comes back empty.
     */
    public ValueCallback<Uri[]> filePathCallback;

    private String url;


    @Override
    protected void initView() {
        // Only inflates the layout here; view references are looked up in initWidgets, which must
        // run before initData touches webView or titleBar.
        setContentView(R.layout.activity_web_page);
    }

    @Override
    protected void initWidgets() {
        progressBar = findViewById(R.id.progress_bar);
        titleBar = findViewById(R.id.ctb_web);
        webView = findViewById(R.id.weather_detail_web);
        webView.getSettings().setJavaScriptEnabled(true);//设置webview是否支持javascript
        webView.getSettings().setTextZoom(100);//设置文本缩放倍数，默认为100
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(new ExternalDownloadListener());
        webView.getSettings().setLoadsImagesAutomatically(true);
        // Wide viewport together with overview mode lays the page out at the width its viewport
        // meta tag asks for, then zooms out so that width fits the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // setMixedContentMode exists only from API 21, so older devices skip it. A secure page
        // loads nothing over plain http.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            getIntent().getBooleanExtra("detail_more_show", false);
        }
        // The page loads only when a non-empty URL extra is present; without one the WebView stays
        // blank.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("detail_url"))) {
            url = getIntent().getStringExtra("detail_url");
            webView.loadUrl(url);
        }
        // The title bar keeps its layout default unless a non-empty title extra is given.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("detail_title"))) {
            titleBar.setTitle(getIntent().getStringExtra("detail_title"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A Uri is taken only when the picker reports RESULT_OK and returns data; cancelling
        // leaves result null.
        Uri result = null;
        if (data != null && resultCode == RESULT_OK) {
            result = data.getData();
        }

        // On an empty result, every pending callback is answered with null and cleared, so the
        // page's file input is released rather than left waiting for a value.
        if (result == null) {
            if (null != uploadMessage) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }

            if (null != filePathCallback) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            return;
        }

        // Request code 2 matches the startActivityForResult call in openFileChooser; code 1
        // belongs to the single-Uri callback.
        switch (requestCode) {
            case 1:
                if (null == uploadMessage) {
                    return;
                }

                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
                break;
            case 2:
                if (null == filePathCallback) {
                    return;
                }

                if (result != null) {
                    filePathCallback.onReceiveValue(new Uri[]{result});
                } else {
                    filePathCallback.onReceiveValue(new Uri[0]);
                }

                filePathCallback = null;
                break;
        }
    }

    /**
     * Stores the page's callback before launching, so onActivityResult can answer it. The picker
     * asks for openable content of any image type and is wrapped in a system chooser.
     */
    private void openFileChooser(ValueCallback<Uri[]> filePathCallback) {
        this.filePathCallback = filePathCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        chooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooser, 2);
    }

    /**
     * Field initializer, so the client already exists when initWidgets installs it on the
     * WebView.
     */
    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that this code will answer filePathCallback later,
            // which onActivityResult does. The activity's method is named outright:
            // WebChromeClient has a hidden openFileChooser of its own that would otherwise hide it.
            WebPageActivity.this.openFileChooser(filePathCallback);
            return true;
        }
    };

    @Override
    public void onBackPressed() {
        // Steps back through the WebView's own history first; the activity finishes only when no
        // earlier page remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finishWithAnim();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    /**
     * 加载页面回调
     */
    private class PageWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        // 页面开始加载时调用
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        // 拦截跳转第三方应用
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http")) {
                view.loadUrl(url);
            } else {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonToast.getInstance().showToast(context, "第三方应用未安装");
                }
            }
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is cleared and destroyed before super.onDestroy, and the field is nulled so
        // nothing touches the destroyed view afterwards.
        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    private class ExternalDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            // Hands the download URL to an outside app as a browsable view intent instead of
            // downloading inside the app; the user agent, disposition, MIME type and length are
            // not used.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No outside app opens this address; the user is told as for links.
                CommonToast.getInstance().showToast(context, "第三方应用未安装");
            }
        }
    }
}
