package com.calnobex.app.imageviewer;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off with setPagingEnabled. It starts enabled. It reports
 * its page count and the page shown to a KstarImageViewerPageControl.
 */
public class KstarImageViewerPager extends ViewPager {
	
	private boolean mIsEnabled = false;
	private KstarImageViewerPageControl pageControl = null;

	public KstarImageViewerPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mIsEnabled = true;
	}

	public KstarImageViewerPager(Context context) {
		super(context);
		mIsEnabled = true;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false when disabled leaves touches to the child views and stops the pager from
		// intercepting or scrolling.
		return mIsEnabled ? super.onInterceptTouchEvent(event) : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mIsEnabled ? super.onTouchEvent(event) : false;
	}

	public void setPagingEnabled(boolean enabled) {
		mIsEnabled = enabled;
	}

	/** While an image is zoomed, swiping moves the image instead of the page. */
	public void initPagerState(boolean isZoom) {
		setPagingEnabled(!isZoom);
	}

	public void setPageControl(final KstarImageViewerPageControl pageControl) {
		setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pageControl.setPageIndex(position);
			}
		});
		this.pageControl = pageControl;
	}

	/** Shows adapter's pages, opening at page index. */
	public void setAdapter(PagerAdapter adapter, int index) {
		setAdapter(adapter);
		if (pageControl != null) pageControl.setPageSize(adapter.getCount());
		setCurrentItem(index);
		if (pageControl != null) pageControl.setPageIndex(index);
	}
}
