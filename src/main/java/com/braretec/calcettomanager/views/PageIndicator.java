package com.braretec.calcettomanager.views;

import android.support.v4.view.ViewPager;

/**
 * A page indicator bound to a ViewPager.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * Set the view pager that's associated to this page indicator.
     *
     * @param view The ViewPager for this PageIndicator.
     */
    void setViewPager(ViewPager view);

    /**
     * Bind the indicator to the ViewPager, and sets the page item to be selected.
     *
     * @param view The ViewPager for this PageIndicator.
     * @param initialPosition The initial selected position.
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p>Set the current page of both the ViewPager and indicator.</p>
     *
     * <p>This <strong>must</strong> be used if you need to set the page before
     * the views are drawn on screen (e.g., default start page).</p>
     *
     * @param item The initial selected page to be set.
     */
    void setCurrentItem(int item);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    void notifyDataSetChanged();

    /**
     * Bind a chained OnPageChangeListener.
     *
     * @param listener The OnPageChangeListener instance to be chained.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
