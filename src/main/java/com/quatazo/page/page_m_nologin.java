/*
 * Builds the menu page shown when signed out, from the r_menu_nologin layout. Its one control,
 * logbtn, calls fw on the hosting Main2. get_v returns the single inflated view sized to fill its
 * parent.
 */
package com.quatazo.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatazo.zy2.Main2;
import com.quatazo.zy2.R;

public class page_m_nologin {
	private Context context;
	private View rootView;
	private LayoutInflater inflater;
	private TextView logbtn;
	public page_m_nologin(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		rootView = this.Read_XML(R.layout.r_menu_nologin);
		
		logbtn=(TextView)rootView.findViewById(R.id.logbtn);
		// The cast requires the button's context to be a Main2.
		logbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((Main2) v.getContext()).fw();
			}
		});

	}
	public View get_v() {
		rootView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		return rootView;
	}

	private View Read_XML(int id) {
		return inflater.inflate(id, null);
	}
}
