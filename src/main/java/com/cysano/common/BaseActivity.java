/*
 * The maker's base activity. The ad service behind it is not rebuilt here: showBannerAd() only
 * puts a plain placeholder view into getBannerView(); no ad is loaded or shown.
 */
package com.cysano.common;

import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * An AppCompat activity that names its ad containers (null where it has none) and its ad types.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract ViewGroup getBannerView();

    public abstract ViewGroup getFloatView();

    public abstract ViewGroup getNativeLView();

    public abstract ViewGroup getNativeMView();

    public abstract ViewGroup getNativeSView();

    public abstract ViewGroup getInterstitalView();

    public abstract ViewGroup getVedioView();

    public abstract String[] getAdType();

    /**
     * Releases what the activity started for its ads.
     */
    public abstract void destroy();

    /**
     * Fills the banner container with a plain placeholder (the ad service is not rebuilt).
     */
    public void showBannerAd() {
        ViewGroup banner = getBannerView();
        if (banner == null) {
            return;
        }
        TextView placeholder = new TextView(this);
        placeholder.setText("广告");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.GRAY);
        placeholder.setBackgroundColor(Color.LTGRAY);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        banner.removeAllViews();
        banner.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
