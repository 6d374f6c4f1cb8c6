/*
 * setViewPager clears the strip, installs InternalViewPagerListener on the pager and builds one
 * tab per adapter page through populateTabStrip. The custom tab layout and the even-width setting
 * must be set before that call, since they are read only while the tabs are built. During paging
 * the listener first gives the position and offset to TabStrip, which draws the indicator sliding
 * between tabs. It then scrolls the strip to follow and finally passes the event to any listener
 * set with setOnPageChangeListener. A change in the adapter's page count shows up only when
 * setViewPager is called again.
 */
package com.galderen.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs for a ViewPager: one tab per page title, a line under the selected tab in the
 * colorizer's colour (or the selected-indicator colours), and a tap on a tab selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * Gives the indicator colour for the tab at a position.
	 */
	public interface TabColorizer {
		int getIndicatorColor(int position);
	}

	private final TabStrip tabStrip;
	private int tabViewLayoutId, tabViewTextViewId;
	private boolean distributeEvenly;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Filling the viewport lets evenly weighted tabs stretch across the whole width when they
		// would not fill it themselves.
		setFillViewport(true);
		tabStrip = new TabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * The layout inflated for each tab and the id of its title TextView; 0 means the layout's
	 * root is the TextView.
	 */
	public void setCustomTabView(int layoutResId, int textViewId) {
		// Read only by populateTabStrip, so changes after setViewPager do not touch the existing
		// tabs.
		tabViewLayoutId = layoutResId;
		tabViewTextViewId = textViewId;
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		this.distributeEvenly = distributeEvenly;
	}

	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		// The strip asks the colorizer for a colour on each draw, so invalidating it is enough to
		// show the new colour.
		tabStrip.colorizer = tabColorizer;
		tabStrip.invalidate();
	}

	/**
	 * Replaces any colorizer: the tabs take these colours in turn.
	 */
	public void setSelectedIndicatorColors(final int... colors) {
		setCustomTabColorizer(new TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				// Colours repeat in turn: with two colours, the tab at position 3 takes colors[3 %
				// 2], the second one.
				return colors[position % colors.length];
			}
		});
	}

	/**
	 * Page changes are passed on to this listener after the strip has followed them.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// Read on every page event, so it can be set before or after setViewPager.
		pageChangeListener = listener;
	}

	public void setViewPager(ViewPager viewPager) {
		// Clearing first stops repeated calls from adding a second set of tabs.
		tabStrip.removeAllViews();
		this.viewPager = viewPager;
		if (viewPager != null) {
			// This replaces whatever listener the pager had, so other code must listen through
			// setOnPageChangeListener instead.
			viewPager.setOnPageChangeListener(new InternalViewPagerListener());
			populateTabStrip();
		}
	}

	private void populateTabStrip() {
		PagerAdapter adapter = viewPager.getAdapter();
		// The pager must already have its adapter when setViewPager is called.
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView;
			TextView tabTitle;
			if (tabViewLayoutId != 0) {
				tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
				// A text id of 0 means the inflated root itself is cast to the title TextView.
				tabTitle = (TextView) (tabViewTextViewId != 0 ? tabView.findViewById(tabViewTextViewId) : tabView);
			} else {
				tabTitle = new TextView(getContext());
				tabView = tabTitle;
			}
			if (distributeEvenly) {
				// Tabs inflated with the strip as parent already have LinearLayout params; a plain
				// TextView has none, so new ones are made.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
				if (lp == null) {
					lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
				}
				// Zero width with weight 1 gives each tab an equal share of the strip's width.
				lp.width = 0;
				lp.weight = 1;
				tabView.setLayoutParams(lp);
			}
			tabTitle.setText(adapter.getPageTitle(i));
			final int position = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			// Marks only the current page's tab as selected when the strip is built.
			tabView.setSelected(i == viewPager.getCurrentItem());
			tabStrip.addView(tabView);
		}
		// Places the indicator under the current page with no offset before any scrolling happens.
		tabStrip.onPageChanged(viewPager.getCurrentItem(), 0f);
	}

	private void scrollToTab(int position, float offset) {
		View selected = tabStrip.getChildAt(position);
		if (selected != null) {
			// Keeps the tab about a third of the way in from the left; for example left 400, width
			// 200, offset 0.5 and a width of 900 give 400 + 100 - 300 = 200, which
			// HorizontalScrollView clamps to its range.
			scrollTo(selected.getLeft() + (int) (offset * selected.getWidth()) - getWidth() / 3, 0);
		}
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The strip and the scroll follow the page first, and only then is the outside
			// listener told.
			tabStrip.onPageChanged(position, positionOffset);
			scrollToTab(position, positionOffset);
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			tabStrip.onPageChanged(position, 0f);
			scrollToTab(position, 0f);
			// The selected state changes only when a page is chosen, not while it is dragged.
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				tabStrip.getChildAt(i).setSelected(i == position);
			}
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}

	/**
	 * The row of tabs; draws the indicator line under the selected tab, sliding with the pager.
	 */
	private static class TabStrip extends LinearLayout {

		private final Paint paint = new Paint();
		private final int indicatorHeight;
		TabColorizer colorizer;
		private int selectedPosition;
		private float selectionOffset;

		TabStrip(Context context) {
			super(context);
			// A LinearLayout with no background may skip onDraw, and the indicator is painted
			// there.
			setWillNotDraw(false);
			// Three density-independent pixels; on a screen of density 2 this is 6 px.
			indicatorHeight = (int) (3 * context.getResources().getDisplayMetrics().density);
		}

		void onPageChanged(int position, float offset) {
			selectedPosition = position;
			selectionOffset = offset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			View selected = getChildAt(selectedPosition);
			// No child exists at this position when the strip is empty or the position is past the
			// last tab.
			if (selected == null) {
				return;
			}
			int left = selected.getLeft();
			int right = selected.getRight();
			View next = getChildAt(selectedPosition + 1);
			if (selectionOffset > 0f && next != null) {
				// Blends the edges by the offset; for example at 0.25 with this tab's left at 0
				// and the next tab's at 200, the left edge is drawn at 50.
				left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
				right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
			}
			// Without a colorizer the indicator is white.
			paint.setColor(colorizer != null ? colorizer.getIndicatorColor(selectedPosition) : Color.WHITE);
			canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
		}
	}
}
