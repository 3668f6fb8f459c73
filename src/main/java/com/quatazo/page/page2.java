/*
 * Inflates the xpage1 layout once in the constructor and returns that same view from get_v with
 * match-parent layout params. It loads no data and attaches no listeners.
 */
package com.quatazo.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.quatazo.zy2.R;

public class page2 {
	private Context context;
	private LayoutInflater inflater;
	private View v;

	
	public page2(Context c){
		context=c;
		inflater=LayoutInflater.from(context);
		v=Read_XML(R.layout.xpage1);
	}
	
	public View get_v(){
		v.setLayoutParams(new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return v;
	}
	
	private View Read_XML(int ID) {
		return inflater.inflate(ID, null);
	}
}
