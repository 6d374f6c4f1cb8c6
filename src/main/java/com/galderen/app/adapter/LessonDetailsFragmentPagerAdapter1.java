/*
 * Supplies a view pager with one lesson-detail fragment per tab item, each built from its
 * position, that tab's name and the one lesson data string shared by all pages. Every fragment
 * created is stored by position in a sparse array that callers read through getScrollTabHolders. A
 * listener set beforehand through setTabHolderScrollingContent is attached to each new fragment,
 * while fragments created before the listener was set keep none.
 */
package com.galderen.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;

import com.galderen.app.LessonDetailsFragment1;
import com.galderen.app.dto.TabItemDTO;
import com.galderen.app.parallaxview.ScrollTabHolder;
import com.galderen.app.parallaxview.ScrollTabHolderFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LessonDetailsFragmentPagerAdapter1 extends FragmentPagerAdapter {
	
	private ScrollTabHolder mListener;
	private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders;
	List<TabItemDTO> tabItems = new ArrayList<>();
	
	boolean isLessonData = false;
	String lessonData;

	public LessonDetailsFragmentPagerAdapter1(FragmentManager fm, String lessonData, List<TabItemDTO> tabItems) {
		super(fm);
		this.lessonData = lessonData;
		this.tabItems = tabItems;
		mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
	}

	public void setTabHolderScrollingContent(ScrollTabHolder listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return tabItems.size();
	}

	@Override
	public Fragment getItem(int position) {
		ScrollTabHolderFragment fragment;
		fragment = LessonDetailsFragment1.newInstance(position, tabItems.get(position).getName(), lessonData);
		// Put replaces any earlier entry at the same position, so the array holds the most
		// recently created fragment for each page.
		mScrollTabHolders.put(position, fragment);
		if (mListener != null) {
			fragment.setScrollTabHolder(mListener);
		}

		return fragment;
	}

	public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
		return mScrollTabHolders;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabItems.get(position).getName().toUpperCase(
				Locale.getDefault());
	}

}
