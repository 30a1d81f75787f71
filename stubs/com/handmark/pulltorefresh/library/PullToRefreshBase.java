/*
 * Replacement of com.handmark.pulltorefresh.library (Chris Banes' Android-PullToRefresh), which is
 * not served: only the members the in-house list widgets call. It holds the list or grid, and a
 * downward pull that starts at the top of it refreshes: a spinner shows above it and the refresh
 * listener is called, until onRefreshComplete.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	/** How far, in dp, a pull must go down to refresh. */
	private static final int PULL_DISTANCE_DP = 64;

	public enum Mode {
		DISABLED, PULL_FROM_START
	}

	public interface OnRefreshListener<V extends AbsListView> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;

	private final ProgressBar mRefreshingView;

	private Mode mMode = Mode.PULL_FROM_START;

	private OnRefreshListener<T> mOnRefreshListener;

	private boolean mRefreshing = false;

	private float mPullStartY = -1;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mRefreshingView = new ProgressBar(context);
		mRefreshingView.setVisibility(View.GONE);
		addView(mRefreshingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setPullToRefreshEnabled(boolean enable) {
		setMode(enable ? Mode.PULL_FROM_START : Mode.DISABLED);
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mRefreshingView.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mPullStartY = isReadyForPull() ? event.getY() : -1;
				break;
			case MotionEvent.ACTION_UP:
				float pullDistance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
				if (mPullStartY >= 0 && event.getY() - mPullStartY >= pullDistance && mMode != Mode.DISABLED && !mRefreshing) {
					mRefreshing = true;
					mRefreshingView.setVisibility(View.VISIBLE);
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh(this);
					}
				}
				mPullStartY = -1;
				break;
			case MotionEvent.ACTION_CANCEL:
				mPullStartY = -1;
				break;
			default:
				break;
		}
		super.dispatchTouchEvent(event);
		// Keeps receiving the gesture even when no child takes it.
		return true;
	}

	/** True when the list shows its first item from the top, or is empty. */
	private boolean isReadyForPull() {
		return mRefreshableView.getFirstVisiblePosition() == 0
				&& (mRefreshableView.getChildCount() == 0 || mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop());
	}

}
