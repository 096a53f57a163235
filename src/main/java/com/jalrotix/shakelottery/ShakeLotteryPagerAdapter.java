/*
 * Backs the view pager with a fixed list of fragments: position n is element n of the list, the
 * page count is the list size, and titles come from a static method of ShakeLottery.
 */
package com.jalrotix.shakelottery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over the given fragments in list order; the titles, which the TitlePageIndicator shows,
 * come from ShakeLottery.getPageTitle.
 */
public class ShakeLotteryPagerAdapter extends FragmentPagerAdapter {
    /**
     * Held by reference; changes to the caller's list change the pages.
     */
    private final List<Fragment> fragments;

    public ShakeLotteryPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ShakeLottery.getPageTitle(position);
    }
}
