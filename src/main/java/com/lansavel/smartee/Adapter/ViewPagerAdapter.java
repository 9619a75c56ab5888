/*
 * Supplies tab fragments to a ViewPager, picking the fragment class from the pageType string given
 * at construction and passing each fragment its own position. The tab count is fixed by the
 * constructor and does not depend on pageType.
 */
package com.lansavel.smartee.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lansavel.smartee.tabs.BasicSettingTab;
import com.lansavel.smartee.tabs.TimerSocketTab;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private String pageType;
    private int tabCount;

    public ViewPagerAdapter(FragmentManager fm, String pageType, int tabCount) {
        super(fm);
        this.pageType = pageType;
        this.tabCount = tabCount;
    }


    @Override
    public Fragment getItem(int position) {
        if ("basicSettingTab".equals(pageType)) {
            return new BasicSettingTab(position);
        } else if ("timerTab".equals(pageType)) {
            return  new TimerSocketTab(position);
        }
        // A pageType other than the two known strings yields null for every position.
        return null;
    }

    @Override
    public int getCount() {
        return  tabCount;
    }
}
