// Stand-in for the third-party widget com.markupartist.android.widget.PullToRefreshListView (not served):
// a ListView that calls its OnRefreshListener when the user pulls down past the top of the list.
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class PullToRefreshListView extends ListView {

	/** Distance, in dp, the list must be pulled down past its top to start a refresh. */
	private static final int PULL_DISTANCE_DP = 60;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mPulled;
	private float mPullStartY;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	/**
	 * Called when the refresh has finished; the next pull starts a new one.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	/**
	 * Watches every touch of the list, including those that start on a clickable row.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mPullStartY = ev.getY();
			mPulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isAtTop()) {
				// The pull is measured from where the list reached its top.
				mPullStartY = ev.getY();
			} else if (ev.getY() - mPullStartY > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
				mPulled = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mPulled && !mRefreshing && mOnRefreshListener != null) {
				mRefreshing = true;
				mOnRefreshListener.onRefresh();
			}
			mPulled = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mPulled = false;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
