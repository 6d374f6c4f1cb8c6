/*
 * Declares two callbacks: one takes a scroll height, the other receives list scroll events tagged
 * with a page position.
 */
package com.galderen.app.parallaxview;

import android.widget.AbsListView;

public interface ScrollTabHolder {
    public void adjustScroll(int scrollHeight);

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);
}
