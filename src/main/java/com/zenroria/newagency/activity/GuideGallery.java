/*
 * Extends Gallery so that each fling moves the selection by exactly one item, in place of the
 * default fling scroll. It also clears two flags on an attached MainActivity when a touch goes
 * down or up.
 */
package com.zenroria.newagency.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 首页图片轮播:手指按下时暂停自动轮播,抬起后恢复;每次滑动切换一张
 */
public class GuideGallery extends Gallery {

	private MainActivity imageActivity;

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageActivity(MainActivity imageActivity) {
		this.imageActivity = imageActivity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Dragging right (e2 to the right of e1) steps back one item, for example from 3 to 2.
		// Dragging left steps forward. Super is never called, so no momentum scroll follows.
		int next = getSelectedItemPosition() + (e2.getX() > e1.getX() ? -1 : 1);
		// At position 0 a right drag gives -1, which is ignored.
		if (next >= 0) {
			setSelection(next);
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Nothing is changed until setImageActivity has been called and that activity has a
		// timeTask.
		if (imageActivity != null && imageActivity.timeTask != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				imageActivity.timeTask.timeCondition = false;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				imageActivity.timeFlag = false;
			}
		}
		return super.onTouchEvent(event);
	}
}
