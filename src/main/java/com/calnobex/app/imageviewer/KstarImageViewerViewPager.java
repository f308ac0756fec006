package com.calnobex.app.imageviewer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off with setPagingEnabled. It starts enabled.
 */
public class KstarImageViewerViewPager extends ViewPager {
	
	private boolean mIsEnabled = false;

	public KstarImageViewerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mIsEnabled = true;
	}

	public KstarImageViewerViewPager(Context context) {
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
}
