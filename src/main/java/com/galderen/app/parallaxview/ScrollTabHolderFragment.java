package com.galderen.app.parallaxview;

import android.support.v4.app.Fragment;
import android.widget.AbsListView;

/**
 * A pager page that reports its list's scrolling to the ScrollTabHolder it is given, so the
 * holder can move its header. Pages override adjustScroll to line their list up with the header.
 */
public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {

	protected ScrollTabHolder mScrollTabHolder;

	public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
		mScrollTabHolder = scrollTabHolder;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
	}
}
