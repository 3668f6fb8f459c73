/*
 * A HorizontalScrollView that reports drags through a shared flag. It keeps its normal scrolling,
 * and while no panel is open, it sets Session.ifcanyd false while a finger is down.
 */
package com.quatazo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.quatazo.session.Session;

public class Myhlv extends HorizontalScrollView {

	public Myhlv(Context context) {
		super(context);
	}

	public Myhlv(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Myhlv(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		 // Session.ifcanyd is set true again on release or cancel. When Session.ifopen is true,
		 // the flag is left alone.
		 if(!Session.ifopen){
			 int action = ev.getAction();
			 switch (action){
			 case MotionEvent.ACTION_DOWN:
                 Session.ifcanyd=false;
                 break;
			 case MotionEvent.ACTION_UP:
			 case MotionEvent.ACTION_CANCEL:
                 Session.ifcanyd=true;
                 break;
			 }
		 }
		return super.onTouchEvent(ev);
	}



}
