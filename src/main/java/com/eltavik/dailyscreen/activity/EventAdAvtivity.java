/*
 * Shows a web page in a full-screen WebView, picking its address from the intent's "type" extra
 * and the build flavour. onCreate reads the device id first, because some addresses end with it,
 * then chooses the address and sets up and loads the WebView. The close button steps back through
 * the WebView's history and finishes the activity only when there is nothing left to go back to.
 */
package com.eltavik.dailyscreen.activity;

import android.app.Activity;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltavik.dailyscreen.BuildConfig;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.utils.AdMessageUtil;

public class EventAdAvtivity extends Activity{

    WebView wbCustomAd;
    ImageView ivClose;
    TextView tvTitle;
    private String webUrl;
    private int type;
    /**
     * Empty string, never null, once initDeviceId has run.
     */
    private String device_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_ad);
        wbCustomAd = (WebView) findViewById(R.id.wb_custom_ad);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        // Must run before initIntent, which appends device_id to some addresses.
        initDeviceId();
        initIntent();
        setWebView();
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wbCustomAd.canGoBack()) {
                    wbCustomAd.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    private void initIntent() {
        // Default address, kept for type 0 and any type other than 1 or 2.
        webUrl = "https://engine.lvehaisen.com/index/activity?appKey=YOUR_APP_KEY&adslotId=YOUR_AD_SLOT_ID_1";
        type = getIntent().getIntExtra("type", 0);
        switch (type) {
            case 1:
                // Type 1 adds the device id as a query parameter.
                webUrl = "https://engine.lvehaisen.com/index/activity?appKey=YOUR_APP_KEY&adslotId=YOUR_AD_SLOT_ID_2&device_id=" + device_id;
                break;
            case 2:
                // Type 2 picks one address per flavour, compared case-insensitively; a flavour
                // matching none of the four names falls to the last branch, which also adds the
                // device id.
                if (BuildConfig.FLAVOR.equalsIgnoreCase("bbs")) {
                    webUrl = "https://engine.lvehaisen.com/index/activity?appKey=YOUR_APP_KEY&adslotId=YOUR_AD_SLOT_ID_3";
                } else if (BuildConfig.FLAVOR.equalsIgnoreCase("vivo")) {
                    webUrl = "https://engine.lvehaisen.com/index/activity?appKey=YOUR_APP_KEY&adslotId=YOUR_AD_SLOT_ID_1";
                } else if (BuildConfig.FLAVOR.equalsIgnoreCase("xiaomi")) {
                    webUrl = "https://engine.lvehaisen.com/index/activity?appKey=YOUR_APP_KEY&adslotId=YOUR_AD_SLOT_ID_4";
                } else if (BuildConfig.FLAVOR.equalsIgnoreCase("huawei")) {
                    webUrl = "https://engine.lvehaisen.com/index/activity?appKey=YOUR_APP_KEY&adslotId=YOUR_AD_SLOT_ID_5";
                } else {
                    webUrl = "https://engine.lvehaisen.com/index/activity?appKey=YOUR_APP_KEY&adslotId=YOUR_AD_SLOT_ID_5&device_id=" + device_id;
                }
                break;
            default:
                break;
        }
    }


    private void setWebView() {
        wbCustomAd.setWebChromeClient(new WebChromeClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from API 21, hence the version check.
            wbCustomAd.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        wbCustomAd.getSettings().setJavaScriptEnabled(true);
        wbCustomAd.setWebViewClient(new WebViewClient() {//设置跳转时保持在当前webview打开
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link itself and returning true keeps every navigation inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels that load instead of going on.
                handler.cancel();
            }
        });
        wbCustomAd.loadUrl(webUrl);
    }

    private void initDeviceId() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without the phone-state permission, without telephony, or where the system refuses the
        // id to apps (Android 10 and later), the id is an empty string, so it is never null when
        // appended.
        if (AdMessageUtil.checkPermission(this, android.Manifest.permission.READ_PHONE_STATE)) {
            try {
                // A SecurityException leaves device_id null, which the check below turns into an
                // empty string.
                device_id = tm.getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            if (device_id == null) {
                device_id = "";
            }
        } else {
            device_id = "";
        }
    }
}
