package com.valrira.childrenarttest.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * The sync-course pager: one page per module, titled with the module's name. The lists are the
 * caller's own, refilled in place before notifyDataSetChanged.
 */
public class SyncCoursePagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments;
    private final List<String> titles;

    public SyncCoursePagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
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
        return titles.get(position);
    }

    /**
     * Every page is made anew when the lists change.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
