package com.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Avatar image view. It extends CircularImage because item_convenient_info's iv_icon is cast to
 * CircularImage (CInfoAdapter) and to RoundImageViewtwo (CommentListAdapter), so that view is
 * declared as this class.
 */
public class RoundImageViewtwo extends CircularImage {

	public RoundImageViewtwo(Context context) {
		super(context);
	}

	/**
	 * Called when item_convenient_info is inflated, so both adapters' casts hold.
	 */
	public RoundImageViewtwo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
