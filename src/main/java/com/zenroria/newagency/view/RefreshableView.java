/*
 * Lays out its children vertically and turns a downward drag into a refresh request, provided the
 * drag starts with the first child scrolled to its top. onInterceptTouchEvent takes over the
 * gesture once the drag passes the touch slop. onTouchEvent then shifts the content down with top
 * padding while dragging and fires the listener once on release. refreshing stays set until
 * finishRefresh is called.
 */
package com.zenroria.newagency.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新布局:列表在顶部时向下拉动并松开,通知刷新
 */
public class RefreshableView extends LinearLayout {

	public interface RefreshListener {
		void onRefresh(RefreshableView view);
	}

	private RefreshListener refreshListener;

	/**
	 * Set when the listener fires and cleared only by finishRefresh, so further pulls do nothing
	 * until the owner reports that the refresh is done.
	 */
	private boolean refreshing = false;

	/**
	 * Y of the last ACTION_DOWN seen in onInterceptTouchEvent; onTouchEvent measures the pull from
	 * it.
	 */
	private float downY;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void finishRefresh() {
		refreshing = false;
	}

	private boolean atTop() {
		// With no child there is nothing to scroll, so that counts as the top; otherwise this
		// reads the first child's own scroll offset.
		return getChildCount() == 0 || getChildAt(0).getScrollY() == 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Claims the gesture only for a downward move beyond the system touch slop while at
			// the top; upward moves and small jitters stay with the children.
			return atTop() && event.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float pulled = event.getY() - downY;
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Padding grows at half the finger distance and never goes negative; e.g. a 100 px
			// pull shifts the content by 50 px.
			setPadding(0, (int) Math.max(0, pulled / 2), 0, 0);
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			setPadding(0, 0, 0, 0);
			// Release fires the listener only past 60 dp of finger travel, which is 120 px at
			// density 2.0. ACTION_CANCEL only resets the padding.
			if (event.getAction() == MotionEvent.ACTION_UP && atTop() && !refreshing && refreshListener != null
					&& pulled > 60 * getResources().getDisplayMetrics().density) {
				refreshing = true;
				refreshListener.onRefresh(this);
			}
		}
		// Returns true so the rest of the gesture's events keep coming here.
		return true;
	}
}
