/*
 * A ScrollView that checks its own scroll offset after every scroll change and calls a listener
 * when that offset is at the top or at the bottom of its single child.
 */
package com.quatazo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when it is scrolled to the top or to the end of its content.
 */
public class BorderScrollView extends ScrollView {

	public interface OnBorderListener {
		void onTop();

		void onBottom();
	}

	private OnBorderListener onBorderListener;

	public BorderScrollView(Context context) {
		super(context);
	}

	public BorderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnBorderListener(OnBorderListener listener) {
		onBorderListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set, the scroll still happens through super; only the border checks are
		// skipped.
		if (onBorderListener == null) return;
		View content = getChildAt(0);
		// t is the new top offset; zero or less counts as the top, and onTop fires on every scroll
		// change there, not once per arrival.
		if (t <= 0) {
			onBorderListener.onTop();
		} else if (content != null && t + getHeight() >= content.getMeasuredHeight()) {
			onBorderListener.onBottom();
		}
	}
}
