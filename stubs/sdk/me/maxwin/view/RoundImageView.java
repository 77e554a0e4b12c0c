// Stand-in for the XListView library's image view (me.maxwin.view.RoundImageView): a Volley
// NetworkImageView drawn as a plain rectangle.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class RoundImageView extends NetworkImageView {

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
