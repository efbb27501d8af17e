/*
 * Builds a three-tab pager screen. Each tab title creates one ManagerFragment, and the title list
 * and the fragment list are passed together to the pager adapter, so position i pairs title i with
 * fragment i. The tab strip is bound to the pager so that tapping a tab and swiping stay in step.
 */
package com.landera.smartlife.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.landera.smartlife.R;
import com.landera.smartlife.adapter.ViewPagerAdapter;
import com.landera.smartlife.fragment.ManagerFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResidentManagementActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * The order of this array sets the tab order. Each entry is both a tab label and the argument
     * to ManagerFragment.newInstance.
     */
    private String[] indicators = new String[]{"添加住户","查看住户","审核住户"};
    private List<ManagerFragment> fragmentList;
    private ViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_management);
        // This must run before the setup calls below, or viewPager and tabLayout are still null
        // when they are used.
        initView();
        fragmentList = new ArrayList<>();
        for (String str : indicators) {
            ManagerFragment fragment = ManagerFragment.newInstance(str);
            fragmentList.add(fragment);
        }
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), Arrays.asList(indicators), fragmentList);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(adapter);
        viewPager.setAdapter(adapter);
    }

    private void initView() {
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tab);
    }
}
