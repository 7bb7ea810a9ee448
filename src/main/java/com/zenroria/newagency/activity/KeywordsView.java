/*
 * Shows queued words as TextViews scattered at random over a square area, each fading and sliding
 * into place. feedKeyword adds to the queue and rubKeywords empties it. go2Show clears the frame
 * and lays out every queued word again, so the queue survives repeated calls. setOnClickListener
 * stores the listener for the words instead of the frame, and it must be set before go2Show to
 * reach them.
 */
package com.zenroria.newagency.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 关键字飞入:feedKeyword排队,go2Show用排队的关键字替换当前显示的关键字,随机散布并以动画飞入
 */
public class KeywordsView extends FrameLayout {

	private List<String> keywords = new ArrayList<String>();

	/**
	 * Animation length in milliseconds. A new value takes effect from the next go2Show.
	 */
	private long duration = 800;

	// 点击事件交给每个关键字
	private OnClickListener itemClickListener;

	private Random random = new Random();

	public KeywordsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// Super is not called, so the frame itself stays unclickable.
		this.itemClickListener = listener;
	}

	public void feedKeyword(String keyword) {
		keywords.add(keyword);
	}

	public void rubKeywords() {
		keywords.clear();
	}

	/**
	 * @param type 1:从中心飞出 2:从外侧飞入
	 */
	public void go2Show(int type) {
		removeAllViews();
		// Before layout the width is 0, so the screen width is used. The area is taken as square.
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		int height = width;
		for (String keyword : keywords) {
			TextView view = new TextView(getContext());
			view.setText(keyword);
			// Text sizes run from 14 to 23.
			view.setTextSize(14 + random.nextInt(10));
			view.setOnClickListener(itemClickListener);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// With width 800, leftMargin falls in 0..600 and topMargin in 0..700, so words start
			// inside the square.
			params.leftMargin = random.nextInt(width * 3 / 4 + 1);
			params.topMargin = random.nextInt(height * 7 / 8 + 1);
			addView(view, params);
			// The offset from the word's spot to the centre. For width 800 and leftMargin 100, dx
			// is 300.
			float dx = width / 2 - params.leftMargin;
			float dy = height / 2 - params.topMargin;
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(new AlphaAnimation(0f, 1f));
			if (type == 1) {
				// The word starts shifted by (dx, dy), which places it at the centre, and then
				// moves out to its spot. In the example it starts at x 400.
				set.addAnimation(new TranslateAnimation(dx, 0, dy, 0));
			} else {
				// The mirrored offset starts the word on the far side of its spot from the centre.
				// In the example that is x -200, outside the left edge.
				set.addAnimation(new TranslateAnimation(-dx, 0, -dy, 0));
			}
			set.setDuration(duration);
			view.startAnimation(set);
		}
	}
}
