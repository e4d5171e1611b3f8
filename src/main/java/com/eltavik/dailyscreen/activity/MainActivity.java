package com.eltavik.dailyscreen.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.cysano.adadapter.utils.ActionDialog;
import com.cysano.common.util.PermissionUtil;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.tabpager.HomeTabPager;
import com.eltavik.dailyscreen.tabpager.SettingTabPager;
import com.eltavik.dailyscreen.tabpager.Tab4Pager;
import com.eltavik.dailyscreen.tabpager.VideoTabPager;
import com.eltavik.dailyscreen.utils.ZhugeIoEvent;
import com.eltavik.dailyscreen.views.PopupWindowFeedback;
import com.jpeng.jptabbar.JPTabBar;

/**
 * The app's start: four tabs in a ViewPager (home, my videos, settings, jokes) switched by the
 * tab bar.
 */
public class MainActivity extends AppCompatActivity {

    public ViewPager mPager;
    public JPTabBar mTabbar;
    /**
     * Set by the home tab once a recording has started.
     */
    public boolean isFetchFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mPager = (ViewPager) findViewById(R.id.mPager);
        mTabbar = (JPTabBar) findViewById(R.id.tabbar);
        final Fragment[] pages = {new HomeTabPager(), new VideoTabPager(), new SettingTabPager(), new Tab4Pager()};
        // All four tabs stay alive: each registers with EventBus in onCreateView, once.
        mPager.setOffscreenPageLimit(3);
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        mTabbar.setTitles(getString(R.string.tab_home), getString(R.string.tab_video),
                getString(R.string.tab_setting), getString(R.string.tab_joke));
        mTabbar.setContainer(mPager);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Analytics codes of the home, my videos and settings tabs.
                if (position < 3) {
                    ZhugeIoEvent.getInstance().startEvent(String.valueOf(9 + position));
                }
            }
        });
    }

    public JPTabBar getTabbar() {
        return mTabbar;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Asks for a rating until the user has given one (config "firstFB1"), then asks before
     * leaving.
     */
    @Override
    public void onBackPressed() {
        if (getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("firstFB1", true)) {
            new PopupWindowFeedback(this).showAtBottom(mPager);
        } else {
            ActionDialog.toShowFinishDialog(this, "退出", "确定要退出吗?", false);
        }
    }
}
