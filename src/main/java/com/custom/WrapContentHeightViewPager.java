/*
 * Sizes a ViewPager to the height of its tallest attached page, so a wrap_content height works.
 */
package com.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager whose height is that of its tallest child, so it can use wrap_content.
 */
public class WrapContentHeightViewPager extends ViewPager {

	public WrapContentHeightViewPager(Context context) {
		super(context);
	}

	public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 先让ViewPager放入页面，首次测量时才有子View可量
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Example: pages measuring 200 and 350 px give 350; with no attached pages the height
		// stays 0.
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each page is measured with an UNSPECIFIED height so it reports its natural height
			// rather than one clipped by the parent's limit.
			child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int h = child.getMeasuredHeight();
			if (h > height) {
				height = h;
			}
		}
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		// The second pass lays out the pager and its pages at exactly the tallest height found
		// above.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
