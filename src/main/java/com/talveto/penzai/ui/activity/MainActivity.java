package com.talveto.penzai.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talveto.penzai.PenzaiApplication;
import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseActivity;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.ui.fragment.MainFragment;
import com.talveto.penzai.ui.fragment.MineFragment;
import com.talveto.penzai.ui.fragment.ProductFragment;
import com.talveto.penzai.ui.fragment.ShoppingCartFragment;

/**
 * The app's shell: four tabs (首页 0, 商品 1, 购物车 2, 我的 3) in a pager with a tab row at the
 * bottom. All four pages are kept alive, because the tabs call into each other's views.
 */
public class MainActivity extends BaseActivity {

    /**
     * Index of 我的 in mTabIds and mFragments; both arrays keep the same tab order.
     */
    private static final int TAB_MINE = 3;
    private final int[] mTabIds = {R.id.main_tab_home, R.id.main_tab_product, R.id.main_tab_cart, R.id.main_tab_mine};
    private final TextView[] mTabs = new TextView[mTabIds.length];
    /**
     * Made with the activity; after a restore the adapter replaces them with the manager's
     * instances.
     */
    private final Fragment[] mFragments = {new MainFragment(), new ProductFragment(), new ShoppingCartFragment(), new MineFragment()};
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    /**
     * City id the product lists are filtered by; the home tab changes it.
     */
    private String area;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // ProductFragment reads the area in its own init, so it is set before the pages are made.
        area = MemberUtils.getCityNum(this);
        for (int i = 0; i < mTabIds.length; i++) {
            mTabs[i] = (TextView) findViewById(mTabIds[i]);
            mTabs[i].setOnClickListener(this);
        }
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public int getCount() {
                return mFragments.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After a restore the manager hands back its own instances; keep those, so
                // getItem returns the live pages.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                mFragments[position] = fragment;
                return fragment;
            }
        };
        mViewPager = (ViewPager) findViewById(R.id.main_view_pager);
        // With 3, all four pages stay alive (the current one plus three more), which the tabs rely
        // on to reach each other's views.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The listener isn't told about the starting page, so its tab is coloured here.
        selectTab(mViewPager.getCurrentItem());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screens that lead back here with the flag set (the order list) land on the Mine tab.
        if (PenzaiApplication.isChangeTab) {
            // Cleared before switching, so one set flag gives one switch.
            PenzaiApplication.isChangeTab = false;
            changeTab(TAB_MINE);
        }
    }

    private void selectTab(int index) {
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setTextColor(ContextCompat.getColor(this, i == index ? R.color.orange : R.color.gray_color_font));
        }
    }

    public void changeTab(int index) {
        // No slide animation; onPageSelected then recolours the tabs.
        mViewPager.setCurrentItem(index, false);
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getArea() {
        return area;
    }

    public FragmentPagerAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * After a restore this is the live instance stored by instantiateItem. Before the pager has
     * built the page, it is the one made with the activity.
     */
    public Fragment getMainFragment() {
        return mFragments[0];
    }

    public Fragment getProductFragment() {
        return mFragments[1];
    }

    public Fragment getShoppingCartFragment() {
        return mFragments[2];
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        for (int i = 0; i < mTabIds.length; i++) {
            // Tab index equals page index.
            if (v.getId() == mTabIds[i]) {
                changeTab(i);
            }
        }
    }
}
