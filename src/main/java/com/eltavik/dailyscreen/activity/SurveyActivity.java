/*
 * Shows a web questionnaire in a WebView and closes once the page flow signals that it was
 * submitted. A caller sets a listener with setOnSuccessPresent and then opens the screen with
 * present. When a request whose URL carries the success marker passes through the WebView, that
 * listener is called with this activity before it finishes. The inner client shows a loading toast
 * when each page starts and marks it done when the page finishes.
 */
package com.eltavik.dailyscreen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.utils.DisplayUtil;

import net.steamcrafted.loadtoast.LoadToast;

/**
 * 市场调研问卷
 */

public class SurveyActivity extends AppCompatActivity {

    /**
     * Static, so every instance shares it and it stays set after the activity closes; it is null
     * until set.
     */
    private static WenjuanSuccessPresent mPresent;

    public interface WenjuanSuccessPresent{
        void onSuccessfulPresent(SurveyActivity activity);
    }

    /**
     * Replaces any earlier listener; passing null turns the callback off.
     */
    public static void setOnSuccessPresent(WenjuanSuccessPresent wenjuanSuccess){
        mPresent = wenjuanSuccess;
    }

    /**
     * Starts the screen with no extras, so the listener must already be set to be told of a
     * submission.
     */
    public static void present(Context context){
        Intent intent = new Intent(context, SurveyActivity.class);
        context.startActivity(intent);
    }


    private String wenjuanUrl;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);

        webView = findViewById(R.id.webView);

        wenjuanUrl = "https://www.wenjuan.in/s/FfqUnaO/";

        webView.loadUrl(wenjuanUrl);
        webView.setWebViewClient(new MyWebViewClient());

        WebSettings webSettings = webView.getSettings();
        // 让WebView能够执行javaScript
        webSettings.setJavaScriptEnabled(true);
        // DOM storage lets the page keep its own data, alongside the JavaScript enabled above.
        webSettings.setDomStorageEnabled(true);

        //设置缓存模式
        //LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 允许JavaScript自动打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setLoadsImagesAutomatically(true);
        // 设置可以支持缩放
        webSettings.setSupportZoom(true);
        // 触摸放大缩小
        webSettings.setBuiltInZoomControls(true);
        // 不显示缩放按钮
        webSettings.setDisplayZoomControls(false);
        // 允许文件访问
        webSettings.setAllowFileAccess(true);
        //设置此属性,可任意比例缩放。大视图模式
        webSettings.setUseWideViewPort(true);
        //  让WebView缩放到适合屏幕的宽度
        webSettings.setLoadWithOverviewMode(true);

        //设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
    }

    /**
     * Handles only the toolbar back view, using the usual back behaviour; other ids are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_iv_back:// 返回键
                onBackPressed();
                break;
        }
    }

    private class MyWebViewClient extends WebViewClient {

        /**
         * A new toast replaces this one at each page start, so onPageFinished marks the most
         * recent one done.
         */
        private LoadToast loadToast;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            loadToast = new LoadToast(SurveyActivity.this);
            // Shifts the toast 48 dp down, converted to pixels for this screen.
            loadToast.setTranslationY(DisplayUtil.dip2px(SurveyActivity.this, 48));
            loadToast.setBackgroundColor(getResources().getColor(R.color.load_toast_bg_color));
            loadToast.setTextColor(getResources().getColor(android.R.color.white));

            loadToast.setText(getString(R.string.loading));
            loadToast.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadToast.success();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.d("问卷", "shouldOverrideUrlLoading:     " + url);

            // A navigation to a URL with this marker closes the activity, and returning true keeps
            // the WebView from loading it. Other URLs get the default handling.
            if (url.contains("display/dc/?project")) {// 问卷提交后的时候路由
                finish();// 当前的Activity
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        /**
         * Sees the URL of each resource the page requests. A request with the success marker calls
         * the listener, if any, and closes the screen; the request itself still goes to the
         * default handling.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // 问卷提交成功
            if(url.contains("s?z=wenjuan&c=1")){
                if(mPresent != null){
                    mPresent.onSuccessfulPresent(SurveyActivity.this);
                }
                finish();
            }

            return super.shouldInterceptRequest(view, url);
        }

    }

}
