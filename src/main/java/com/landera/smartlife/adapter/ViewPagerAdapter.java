/*
 * Serves a fixed list of ManagerFragment pages to a ViewPager through FragmentStatePagerAdapter,
 * taking each page title from a parallel list at the same index.
 */
package com.landera.smartlife.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.landera.smartlife.fragment.ManagerFragment;

import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<ManagerFragment> fragmentList;
    private List<String> titles;

    public ViewPagerAdapter(FragmentManager fm, List<String> titles, List<ManagerFragment> fragmentList) {
        super(fm);
        this.titles = titles;
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the instance stored in the list instead of building a new fragment.
        ManagerFragment managerFragment = fragmentList.get(position);
        return managerFragment;
    }

    @Override
    public int getCount() {
        return fragmentList == null ? 0 : fragmentList.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // The titles list must be at least as long as fragmentList, since the page count comes
        // from the fragment list alone.
        return titles.get(position);
    }
}
