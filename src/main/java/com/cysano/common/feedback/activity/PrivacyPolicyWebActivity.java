/*
 * Reads the address from the "url" extra in onCreate and shows it in a WebView with JavaScript and
 * DOM storage turned on. The static present methods build that intent for this class or a
 * subclass. They add FLAG_ACTIVITY_NEW_TASK when the caller's context is not an Activity, because
 * starting an activity from such a context requires a new task. The title bar is rewritten each
 * time a page reports its title.
 */
package com.cysano.common.feedback.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.eltavik.dailyscreen.R;

/**
 * A web page (user agreement, privacy policy): loads the given url, shows the page's title, and
 * the back control walks back through the page history before closing. WenJuanActivity is the
 * same page under its own name.
 */
public class PrivacyPolicyWebActivity extends AppCompatActivity {

    /**
     * BaseWebViewActivity copies its own "webUrl" extra into this key before super.onCreate reads
     * it.
     */
    private static final String EXTRA_URL = "url";

    private WebView webView;

    public static void present(Context context, String url) {
        present(context, url, PrivacyPolicyWebActivity.class);
    }

    /**
     * Package-private so that subclasses in this package, such as WenJuanActivity, can open
     * themselves with the same intent setup.
     */
    static void present(Context context, String url, Class<? extends PrivacyPolicyWebActivity> page) {
        Intent intent = new Intent(context, page);
        intent.putExtra(EXTRA_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        final TextView titleText = (TextView) findViewById(R.id.tv_title);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Followed links stay in this page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url here and returning true tells the WebView the app handled the
                // navigation, so no outside browser is opened.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleText.setText(title);
            }
        });
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        // Loading comes last so that both clients and the back handler are in place before the
        // first page arrives.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
