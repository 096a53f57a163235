/*
 * Main screen hosting three fragment pages (config, shake, favorite) in a ViewPager with a title
 * indicator. onCreate loads tab titles and indices from resources into static fields, builds the
 * pager, and then selects the shake tab. Each page selection updates the static mTabIndex, passes
 * it to the ShakeFragment and sends a screen-view hit through the app tracker cached in MyApp. The
 * back key must be tapped twice within two seconds before default back handling runs.
 */
package com.jalrotix.shakelottery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class ShakeLottery extends FragmentActivity {

    private PagerAdapter mPagerAdapter;
    ShakeFragment mShakeFragment;
    /**
     * Starts at construction time and afterwards holds the time of the last back tap that showed
     * the exit hint.
     */
    private Calendar mLastBackKeyDown= Calendar.getInstance();

    /**
     * The static titles and indices are filled in onCreate and read by the static getPageTitle;
     * before that, titles are empty and indices are 0.
     */
    static String mTabConfigTitle = "";
    static String mTabShakeTitle = "";
    static String mTabFavoriteTitle = "";
    static int mTabConfigIndex;
    static int mTabShakeIndex;
    static int mTabFavoriteIndex;

    /**
     * Index of the most recently selected page, overwritten on every selection.
     */
    public static int mTabIndex = 1;

    String mTabFavoriteFragmentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_lottery_layout);
        mTabConfigTitle = getResources().getString(R.string.TabConfigTitle);
        mTabShakeTitle = getResources().getString(R.string.TabShakeTitle);
        mTabFavoriteTitle = getResources()
                .getString(R.string.TabFavoriteTitle);
        // These indices must be loaded before the tab selection at the end of onCreate, which
        // compares against them.
        mTabConfigIndex = getResources().getInteger(R.integer.TabConfigIndex);
        mTabShakeIndex = getResources().getInteger(R.integer.TabShakeIndex);
        mTabFavoriteIndex = getResources().getInteger(
                R.integer.TabFavoriteIndex);

        // Must run before the selection call at the end of onCreate, because that call uses the
        // mShakeFragment created here.
        this.initialisePaging();

        // Obtain the shared Tracker instance.
        GoogleAnalytics.getInstance(this).newTracker(
                MyApp.PROPERTY_ID);
        MyApp application = (MyApp) getApplication();
        // MyApp caches the APP_TRACKER, so advertising ID collection enabled here applies to the
        // same tracker later used for screen views.
        Tracker tracker = application.getTracker(MyApp.TrackerName.APP_TRACKER);
        tracker.enableAdvertisingIdCollection(true);

        // Open the default tab.
        ViewPager_OnPageChangeListener_onPageSelected(mTabShakeIndex);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Calendar nowCalendar= Calendar.getInstance();
            long tapBack= mLastBackKeyDown.getTimeInMillis();
            // A tap more than 2000 ms after the last hint shows the hint again and records the
            // time; a tap 1500 ms after it falls through to default handling. Because the field
            // starts at construction time, a tap within two seconds of creation goes straight to
            // default handling.
            if(nowCalendar.getTimeInMillis()-tapBack> 2000){
                this.mLastBackKeyDown= nowCalendar;
                Toast.makeText(this, getResources().getString(R.string.tap_back_more_then_exit), Toast.LENGTH_SHORT).show();
                // Returning without calling super keeps the default back action from running on
                // this tap.
                return false;
            } else{
                // second back tap within two seconds: default handling
                return super.onKeyDown(keyCode, event);
            } 
        } else{
            return super.onKeyDown(keyCode, event);
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // viewpager start
    private void initialisePaging() {

        mShakeFragment = new ShakeFragment();

        List<Fragment> fragments = new Vector<Fragment>();

        // Insertion order fixes the page positions 0, 1 and 2, which must match the tab index
        // resources that the screen-name mapping and the default tab rely on.
        fragments.add(Fragment.instantiate(this, ConfigFragment.class.getName()));
        fragments.add(mShakeFragment);
        fragments.add(Fragment.instantiate(this, FavoriteFragment.class.getName()));

        this.mPagerAdapter = new ShakeLotteryPagerAdapter(super.getSupportFragmentManager(), fragments);

        ViewPager pager = (ViewPager) super.findViewById(R.id.viewpager);

        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ViewPager_OnPageChangeListener_onPageSelected(position);
            }
        };

        // With three pages, a limit of 2 keeps every page alive from any position, so fragments
        // are not destroyed while swiping.
        pager.setOffscreenPageLimit(2);

        pager.setAdapter(this.mPagerAdapter);

        // viewpagerindicator
        TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        // Shows the shake page first. The change listener is attached only on the next line, so
        // this selection does not reach it, which is why onCreate calls the selection method
        // itself.
        indicator.setCurrentItem(getResources().getInteger(R.integer.TabShakeIndex));
        // Page changes are received through the indicator, which is bound to the pager two lines
        // above.
        indicator.setOnPageChangeListener(onPageChangeListener);

    }

    /**
     * Records the current tab, passes it to the shake fragment and sends a screen-view hit. An
     * index matching none of the three tab indices sends an empty screen name.
     */
    void ViewPager_OnPageChangeListener_onPageSelected(int index) {
        mTabIndex = index;
        mShakeFragment.setTabIndex(mTabIndex);
        String screenName ="";
        if(index==mTabFavoriteIndex){
            screenName="FavoriteFragment";
        }else if(index==mTabShakeIndex){
            screenName="ShakeFragment";
        }else if(index==mTabConfigIndex){
            screenName="ConfigFragment";
        }else{
            screenName="";
        }
        // Each selection, including the one made in onCreate, sends one screen-view hit on the
        // shared app tracker.
        Tracker tracker = ((MyApp) getApplication()).getTracker(
                MyApp.TrackerName.APP_TRACKER);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static String getPageTitle(int index) {
        // later matches take precedence
        String title = "";
        // Before onCreate loads resources, every index is 0 and every title is empty, so any call
        // made then returns an empty string.
        if (index == mTabConfigIndex) {
            title = mTabConfigTitle;
        }
        if (index == mTabShakeIndex) {
            title = mTabShakeTitle;
        }
        if (index == mTabFavoriteIndex) {
            title = mTabFavoriteTitle;
        }
        return title;
    }
    
    // viewpager end
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    public void setTabFavoriteFragment(String tag) {
        // Until this is called, getTabFavoriteFragment returns null.
        mTabFavoriteFragmentTag = tag;
    }
    
    public String getTabFavoriteFragment() {
        return mTabFavoriteFragmentTag;
    }
}
