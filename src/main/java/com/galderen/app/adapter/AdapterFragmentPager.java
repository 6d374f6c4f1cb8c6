/*
 * Builds the eight tabs of a lesson-level pager; each page is a FragmentLessonLevel made from its
 * tab's id and name. The constructor fills tabItems through setTab, and getCount, getItem and
 * getPageTitle all index that one list by position. As long as the list is not changed after
 * construction, page count, fragments and titles match. Tab names are read from string resources
 * through the stored Context.
 */
package com.galderen.app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galderen.app.FragmentLessonLevel;
import com.galderen.app.R;
import com.galderen.app.dto.TabItemDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdapterFragmentPager extends FragmentPagerAdapter {

    private Context context;

    public AdapterFragmentPager(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        // context is assigned on the line before because setTab reads every tab name through it.
        setTab();
    }

    @Override
    public int getCount() {
        return tabItems.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position, so the
        // id and name given here stay with that fragment.
        return FragmentLessonLevel.newInstance(tabItems.get(position).getId(), tabItems.get(position).getName());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Locale.getDefault() makes the upper-casing follow the device locale's case rules.
        return tabItems.get(position).getName().toUpperCase(Locale.getDefault());
    }

    /**
     * This initializer runs right after super(fm), before the constructor body, so the list that
     * setTab builds replaces this empty one.
     */
    List<TabItemDTO> tabItems = new ArrayList<>();

    void setTab() {
        tabItems = new ArrayList<>();
        TabItemDTO dto1 = new TabItemDTO();
        dto1.setId("0");
        dto1.setName(context.getResources().getString(R.string.latest));
        tabItems.add(dto1);

        TabItemDTO dto2 = new TabItemDTO();
        dto2.setId("1");
        dto2.setName(context.getResources().getString(R.string.newbie));
        tabItems.add(dto2);

        TabItemDTO dto3 = new TabItemDTO();
        dto3.setId("2");
        dto3.setName(context.getResources().getString(R.string.elementary));
        tabItems.add(dto3);

        TabItemDTO dto4 = new TabItemDTO();
        dto4.setId("3");
        dto4.setName(context.getResources().getString(R.string.intermediate));
        tabItems.add(dto4);

        TabItemDTO dto5 = new TabItemDTO();
        dto5.setId("4");
        dto5.setName(context.getResources().getString(R.string.upper_intermediate));
        tabItems.add(dto5);

        TabItemDTO dto6 = new TabItemDTO();
        dto6.setId("5");
        dto6.setName(context.getResources().getString(R.string.advanced));
        tabItems.add(dto6);

        TabItemDTO dto7 = new TabItemDTO();
        dto7.setId("6");
        dto7.setName(context.getResources().getString(R.string.media));
        tabItems.add(dto7);

        TabItemDTO dto8 = new TabItemDTO();
        // Ids are not tab positions: this eighth tab, at position 7, carries "10".
        dto8.setId("10");
        dto8.setName(context.getResources().getString(R.string.qing_wen));
        tabItems.add(dto8);

    }
}
