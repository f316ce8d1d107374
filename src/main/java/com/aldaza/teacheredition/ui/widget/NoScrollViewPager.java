package com.aldaza.teacheredition.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swipe paging stays off until setScroll(true), since isScroll starts false.
 */
public class NoScrollViewPager extends ViewPager {

	private boolean isScroll;
	
	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NoScrollViewPager(Context context) {
		super(context);
	}

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting lets the views inside each page receive their own touches.
		if (isScroll) {
			return super.onInterceptTouchEvent(ev);
		} else {
			return false;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isScroll) {
			return super.onTouchEvent(ev);
		} else {
			// Consuming the event while scrolling is off keeps it from reaching parent views;
			// pages can still be changed from code.
			return true;
		}
	}
	
	public void setScroll(boolean isScroll) {
		this.isScroll = isScroll;
	}
}
