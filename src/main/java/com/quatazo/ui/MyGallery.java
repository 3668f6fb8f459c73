/*
 * A Gallery with only the two standard constructors, so it can be built in code or inflated from a
 * layout.
 */
package com.quatazo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * page1 的顶部轮播图
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
