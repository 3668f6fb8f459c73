/*
 * Adds a four-tab bottom menu to Wc_Activity and turns the back key into an exit confirmation.
 * init_gb inflates the menu layout into the main area, wires each tab to one listener and hides
 * the back button, then hands off to the subclass's init_main. Tapping a tab that is not current
 * calls Set_meun_index, which dims the old tab, highlights the new one and sets the title. Tabs 1
 * and 3 swap in a new page view, and tab 4 launches a web screen. While tag is "exit", back shows
 * a confirm dialog whose left button ends the process and whose right button closes the dialog.
 */
package com.quatazo.ui;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatazo.page.page1;
import com.quatazo.page.page3;
import com.quatazo.zy2.R;
import com.quatazo.zy2.web_layout;

public abstract class Wc_Activity2 extends Wc_Activity {
	private LinearLayout menu_main_l;
	private LinearLayout menu_btn_1,menu_btn_2,menu_btn_3,menu_btn_4;
	/**
	 * Hides the base tag field, so methods here read this copy; it starts as "exit", which turns
	 * on the exit dialog.
	 */
	protected String tag="exit";
	private ImageView img;
	private TextView txt;
	/**
	 * 0 means no tab is selected yet; Set_meun_index sets it to 1 through 4.
	 */
	private int nowindex=0;
	private page1 p1;
	private page3 p3;
	protected View.OnClickListener _wc2_click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch(v.getId()){
			case R.id.menu_btn_1:
				if(nowindex!=1){
					Set_meun_index(1);
				}
				break;
			case R.id.menu_btn_2:
				if(nowindex!=2){
					Set_meun_index(2);
				}
				break;
			case R.id.menu_btn_3:
				if(nowindex!=3){
					Set_meun_index(3);
				}
				break;
			case R.id.menu_btn_4:
				if(nowindex!=4){
					Set_meun_index(4);
				}
				break;
			}
			
		}
	};
	@Override
	protected void init_gb() {
		
		Set_Main_info(R.layout.meun_layout);
		menu_main_l=(LinearLayout)findViewById(R.id.menu_main_l);
		menu_btn_1=(LinearLayout)findViewById(R.id.menu_btn_1);
		menu_btn_2=(LinearLayout)findViewById(R.id.menu_btn_2);
		menu_btn_3=(LinearLayout)findViewById(R.id.menu_btn_3);
		menu_btn_4=(LinearLayout)findViewById(R.id.menu_btn_4);
		menu_btn_1.setOnClickListener(_wc2_click);
		menu_btn_2.setOnClickListener(_wc2_click);
		menu_btn_3.setOnClickListener(_wc2_click);
		menu_btn_4.setOnClickListener(_wc2_click);
		Hidden_black_btn();
		
		init_main();
	}
	protected abstract void init_main();
	/**
	 * Each tab must hold an ImageView at child 0 and a TextView at child 1, or the casts throw. On
	 * the first call nowindex is 0, so nothing is dimmed. For example, going from tab 1 to tab 3
	 * gives tab 1 menu1_off and grey text, and gives tab 3 menu3_on, blue text and a fresh page3
	 * view.
	 */
	protected void Set_meun_index(int index){
		if(nowindex!=0){
			switch(nowindex){
			case 1: 
				img=(ImageView)menu_btn_1.getChildAt(0);
				txt=(TextView)menu_btn_1.getChildAt(1);
				img.setImageResource(R.drawable.menu1_off);
				break;
			case 2: 
				img=(ImageView)menu_btn_2.getChildAt(0);
				txt=(TextView)menu_btn_2.getChildAt(1);
				img.setImageResource(R.drawable.menu2_off);
				break;
			case 3: 
				img=(ImageView)menu_btn_3.getChildAt(0);
				txt=(TextView)menu_btn_3.getChildAt(1);
				img.setImageResource(R.drawable.menu3_off);
				break;
			case 4: 
				img=(ImageView)menu_btn_4.getChildAt(0);
				txt=(TextView)menu_btn_4.getChildAt(1);
				img.setImageResource(R.drawable.menu4_off);
				break;
			}
			txt.setTextColor(0xff878787);
		}
		nowindex=index;
		switch(index){
		case 1: 
			img=(ImageView)menu_btn_1.getChildAt(0);
			txt=(TextView)menu_btn_1.getChildAt(1);
			img.setImageResource(R.drawable.menu1_on);
			Set_tit_txt("正谊");
			p1=new page1(Wc_Activity2.this);
			// A new page1 is created on every selection, and its view replaces whatever
			// menu_main_l held.
			set_w2_main(p1.get_v());
			break;
		case 2: 
			img=(ImageView)menu_btn_2.getChildAt(0);
			txt=(TextView)menu_btn_2.getChildAt(1);
			img.setImageResource(R.drawable.menu2_on);
			// Tab 2 only changes the header, so the content area keeps the previous tab's view.
			Set_tit_txt("学习");
			break;
		case 3: 
			img=(ImageView)menu_btn_3.getChildAt(0);
			txt=(TextView)menu_btn_3.getChildAt(1);
			img.setImageResource(R.drawable.menu3_on);
			Set_tit_txt("旅游");
			p3=new page3(Wc_Activity2.this);
			set_w2_main(p3.get_v());
			break;
		case 4: 
			img=(ImageView)menu_btn_4.getChildAt(0);
			txt=(TextView)menu_btn_4.getChildAt(1);
			img.setImageResource(R.drawable.menu4_on);
			Set_tit_txt("购物");
			// Opens a separate web screen. Tab 4 still becomes the current highlighted tab, so
			// tapping it again does nothing until another tab is chosen.
			Intent intent=new Intent();				
			intent.putExtra("http", "http://media.example:8099/flv/void.html");
			intent.putExtra("tit", "我的收藏");
			intent.setClass(this, web_layout.class);
			startActivity(intent);
			break;
		}
		txt.setTextColor(0xff00afff);
	}
	protected void set_w2_main(View v){
		menu_main_l.removeAllViews();
		menu_main_l.addView(v);
	}
	@Override
	protected void dhk_r_onc() {
		if("exit".equals(tag)){
			Close_dhk();
		}
	}
	@Override
	protected void dhk_l_onc() {
		if("exit".equals(tag)){
			// Ends the whole process at once rather than only finishing this activity.
			System.exit(0);
		}
	}
	/**
	 * Replaces the base finish, so both back paths show the dialog; with any other tag value, back
	 * does nothing.
	 */
	@Override
	protected void black() {
		if("exit".equals(tag)){
			TextView v=new TextView(this);
			v.setText("确定要退出吗？");
			v.setLayoutParams(new LinearLayout.LayoutParams(
		            LinearLayout.LayoutParams.MATCH_PARENT, 
		            LinearLayout.LayoutParams.WRAP_CONTENT));
			v.setGravity(Gravity.CENTER);
			v.setTextSize(16f);
			Open_dhk(v, "确定", "取消");
		}
		
	}

}
