// Stand-in for the XListView library (me.maxwin.view.XListView): a ListView with one header row
// at position 0 that shows the last refresh time and refreshes when tapped, and, when loading more
// is enabled, a footer row "查看更多" that asks the listener for more. Nothing is pulled.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private TextView mHeader;
	private TextView mFooter;
	private boolean mLoadEnable;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(pad, pad, pad, pad);
		mHeader.setTextColor(0xff666666);
		mHeader.setText("最近更新：--");
		mHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
		});
		addHeaderView(mHeader, null, false);

		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(pad, pad, pad, pad);
		mFooter.setTextColor(0xff333333);
		mFooter.setText("查看更多");
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mFooter.setText("正在加载...");
					mListener.onLoadMore();
				}
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * This adds or removes the footer row; the library keeps its footer added and only hides or
	 * shows it.
	 */
	public void setPullLoadEnable(boolean enable) {
		if (enable && !mLoadEnable) {
			addFooterView(mFooter);
		} else if (!enable && mLoadEnable) {
			removeFooterView(mFooter);
		}
		mLoadEnable = enable;
	}

	public void stopRefresh() {
		// Nothing is pulled, so there is no refresh animation to end.
	}

	public void stopLoadMore() {
		mFooter.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		mHeader.setText("最近更新：" + time);
	}
}
