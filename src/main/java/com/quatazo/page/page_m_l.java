/*
 * Builds the signed-in menu page from the r_menu_l layout with the wider set of entries. It shows
 * a name and a balance read from the server and opens web pages, the about screen or a logout on
 * tap. The constructor inflates the view, binds each entry to one clickListener, then starts the
 * loadth poller and one immediate read_th. Every read_th posts its result to the page_m_l_hh
 * handler, which writes the name and balance on the handler's thread. Session carries the shared
 * state: tel for requests and URLs, thtag for the poller's lifetime, Name for the name view and
 * ifreadtx as a once-set flag.
 */
package com.quatazo.page;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.quatazo.bean.Json_bean;
import com.quatazo.db.ly_db;
import com.quatazo.session.Session;
import com.quatazo.web.WebTool;
import com.quatazo.zy2.Main2;
import com.quatazo.zy2.R;
import com.quatazo.zy2.gywm;
import com.quatazo.zy2.web_layout;
import com.quatazo.zy2.web_layout2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class page_m_l {
	private Context context;
	private View rootView;
	private LayoutInflater inflater;
	private LinearLayout wordbookView;//单词本；
	private LinearLayout changePasswordView;//修改密码；
	private LinearLayout messageView;//系统信息；
	private LinearLayout feeView;//资费设定；
	private TextView aboutView;//关于；
	private page_m_l_hh handler;
	private TextView name;
	private TextView balanceView;
	private Json_bean json;
	private ly_db db;
	private LinearLayout publicCourseView;//公益课；
	private LinearLayout studyPlanView;//学习计划；
	private LinearLayout myIncomeView;//我的收益；
	private LinearLayout microLessonView;//我的微课；
	private LinearLayout edit;//编辑信息；
	private TextView out;
	/**
	 * Field initializers (clickListener, loadth, viewFactory) have already run here, so the
	 * listener and thread can be used below.
	 */
	public page_m_l(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		rootView = this.Read_XML(R.layout.r_menu_l);
		// Assigned first because both threads started at the end of the constructor post to it.
		handler = new page_m_l_hh(this);
		db = new ly_db(context);
		// Reset so the first answer with a non-empty face for this page sets it again.
		Session.ifreadtx=false;
		wordbookView = (LinearLayout) rootView.findViewById(R.id.dcb);//单词本；
		wordbookView.setOnClickListener(this.clickListener);
		changePasswordView = (LinearLayout) rootView.findViewById(R.id.xgmm);//修改密码；
		changePasswordView.setOnClickListener(this.clickListener);
		messageView = (LinearLayout) rootView.findViewById(R.id.mm);	//系统信息；
		messageView.setOnClickListener(this.clickListener);
		feeView = (LinearLayout) rootView.findViewById(R.id.zf);//资费设定；
		feeView.setOnClickListener(clickListener);
		aboutView=(TextView)rootView.findViewById(R.id.gy);//关于；
		aboutView.setOnClickListener(clickListener);
		publicCourseView=(LinearLayout)rootView.findViewById(R.id.gyk);//公益课；
		publicCourseView.setOnClickListener(clickListener);
		studyPlanView=(LinearLayout)rootView.findViewById(R.id.xxjh);//学习计划；
		studyPlanView.setOnClickListener(clickListener);
		myIncomeView=(LinearLayout)rootView.findViewById(R.id.my_m);//我的收益；
		myIncomeView.setOnClickListener(clickListener);
		microLessonView=(LinearLayout)rootView.findViewById(R.id.wdwk);//我的微课；
		microLessonView.setOnClickListener(clickListener);
		edit=(LinearLayout)rootView.findViewById(R.id.edit);//编辑信息；
		edit.setOnClickListener(clickListener);
		out=(TextView)rootView.findViewById(R.id.out);//退出；
		out.setOnClickListener(clickListener);
		name=(TextView)rootView.findViewById(R.id.name);
		// Makes the name view reachable from outside this page through Session.
		Session.Name=name;
		balanceView=(TextView)rootView.findViewById(R.id.ye);
		// loadth waits 20 seconds before its first read, so the extra read_th gives an immediate
		// first load.
		loadth.start();
		new read_th().start();
	}
	
	
	/**
	 * Applies fill-parent params on each call and always returns the same inflated view.
	 */
	public View get_v() {
		rootView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		return rootView;
	}

	private View Read_XML(int id) {
		return inflater.inflate(id, null);
	}
	/**
	 * Keeps the page only through a WeakReference, so a queued message does not keep it alive and
	 * is dropped once the page is collected. what 1 toasts a String; what 99 shows a Json_bean.
	 */
	private static class page_m_l_hh extends Handler {
		private final WeakReference<page_m_l> lp_list;

		public page_m_l_hh(page_m_l l) {
			this.lp_list = new WeakReference<page_m_l>(l);
		}

		@Override
		public void handleMessage(Message msg) {
			page_m_l l = lp_list.get();
			if (l != null) {
				int t = msg.what;
				Toast tt;
				switch (t) {
				case 1:
					tt = Toast.makeText(l.context, (String) msg.obj, Toast.LENGTH_SHORT);
					tt.show();
					break;
			
				case 99:					
					// the answer this message was sent for, not one a later read has stored
					l.json = (Json_bean) msg.obj;
					l.name.setText(l.json.getString("SNAME"));
					// The balance gets a fixed suffix, so a money of "12" shows as "12" followed
					// by that suffix.
					l.balanceView.setText(l.json.getString("money")+"学币");
					String tx=l.json.getString("face");
					// Flips the flag only for the first non-empty face after the reset; later
					// answers leave it set.
					if(!Session.ifreadtx&&!"".equals(tx)){
						Session.ifreadtx=true;						
					}
					break;
				}
			}

		}

	}
	
	
	// view转换；
	private ViewSwitcher.ViewFactory viewFactory = new ViewSwitcher.ViewFactory() {

		public View makeView() {
			// 设置imageview属性
			ImageView iv = new ImageView(context);
			iv.setAdjustViewBounds(true);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT));
			return iv;
		}
	};
	
	/**
	 * While Session.thtag stays true, each pass sleeps 20000 ms and starts a fresh read_th, giving
	 * a read about every 20 seconds; exceptions are caught so the loop continues.
	 */
	private Thread loadth=new Thread(){
		public void run(){
			while(Session.thtag){
				try{
					Thread.sleep(20000);
					read();
				}catch (Exception e) {
				}
			}
		}
	};
	private void read(){
		new read_th().start();
	}
	/**
	 * Runs the request off the UI thread and reports only through handler, as what 1 with a text
	 * or what 99 with the parsed answer.
	 */
	private class read_th extends Thread{
		public void run(){
			
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			// With no active, available network, no request is sent and a fixed message is posted.
			if ((info != null)&&(info.isAvailable())) {
		
				String rt;
				WebTool wt = new WebTool();
				Map<String, String> map = new HashMap<String, String>();
				map.put("stel", Session.tel);
				try {
					rt = wt
							.inputStream2String(wt
							.doPost(
									"http://app.eduportal.example:8088//i/lyapp/yexx_xx.jsp",
									map, null));
		
					Json_bean json=new Json_bean(rt);
					// Success is an "r" of exactly "0"; any other value is toasted verbatim, so r
					// = "5" shows "5".
					if("0".equals(json.getString("r"))){
						handler.sendMessage(handler.obtainMessage(99, json));
					}else {
						handler.sendMessage(handler.obtainMessage(1, json.getString("r")));
					}
				} catch (Exception e) {
					Log.e("e", e.toString());
					handler.sendMessage(handler.obtainMessage(1,
							"读取信息失败，请检查网络"));
				}
			} else {
				handler.sendMessage(handler.obtainMessage(1, "网络未连接"));
			}
		}
	}
	/**
	 * Most entries open web_layout with the address in extra "http" and a title in "tit", each
	 * address carrying Session.tel; the study plan entry uses web_layout2, logout clears local
	 * data, and about opens gywm.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			Intent intent;
			switch(v.getId()){
			case R.id.edit://编辑信息；
				intent = new Intent();
				intent.putExtra("http", "http://app.eduportal.example:8088//school/my_info_ls.jsp?tel="+Session.tel+"&dev=a");
				intent.putExtra("tit", "我的信息");
				intent.setClass(context, web_layout.class);
				context.startActivity(intent);
				break;
			case R.id.my_m://我的收益；
				intent = new Intent();
				intent.putExtra("http", "http://app.eduportal.example:8088//school/ls_sycx.jsp?tel="+Session.tel+"&dev=a");
				intent.putExtra("tit", "收益查询");
				intent.setClass(context, web_layout.class);
				context.startActivity(intent);
				break;
			case R.id.wdwk://我的微课；
				intent = new Intent();
				intent.putExtra("http", "http://app.eduportal.example:8088//school/my_wksp.jsp?tel="+Session.tel+"&dev=a");
				intent.putExtra("tit", "我的微课");
				intent.setClass(context, web_layout.class);
				context.startActivity(intent);
				break;
			case R.id.dcb:					
				intent = new Intent();
				intent.putExtra("http", "http://app.eduportal.example:8088//school2/l_my_dcb.jsp?tel="+Session.tel+"&dev=a");
				intent.putExtra("tit", "单词本");
				intent.setClass(context, web_layout.class);
				context.startActivity(intent);
				break;
			case R.id.mm:					
				intent = new Intent();
				intent.putExtra("http", "http://app.eduportal.example:8088//school/messige.jsp?tel="+Session.tel+"&dev=a");
				intent.putExtra("tit", "系统通知");
				intent.setClass(context, web_layout.class);
				context.startActivity(intent);
				break;
			case R.id.xgmm:					
				intent = new Intent();
				intent.putExtra("http", "http://app.eduportal.example:8088//school/repass.jsp?tel="+Session.tel+"&dev=a");
				intent.putExtra("tit", "修改密码");
				intent.setClass(context, web_layout.class);
				context.startActivity(intent);
				break;
			case R.id.zf://资费设定；
				intent = new Intent();
				intent.putExtra("http", "http://app.eduportal.example:8088//school/zfsd.jsp?tel="+Session.tel+"&dev=a");
				intent.putExtra("tit", "资费设定");
				intent.setClass(context, web_layout.class);
				context.startActivity(intent);
				break;
			case R.id.gyk://公益课；
				intent = new Intent();
				intent.putExtra("http", "http://app.eduportal.example:8088//gyk/gyk_list_l.jsp?tel="+Session.tel+"&dev=a");
				intent.putExtra("tit", "公益课");
				intent.setClass(context, web_layout.class);
				context.startActivity(intent);
				break;
			// The one entry routed to web_layout2 rather than web_layout, with the same "http" and
			// "tit" extras.
			case R.id.xxjh://学习计划；
				intent = new Intent();
				intent.putExtra("http", "http://app.eduportal.example:8088//school2/jh_list_ls.jsp?tel="+Session.tel+"&dev=a");
				intent.putExtra("tit", "计划列表");
				intent.setClass(context, web_layout2.class);
				context.startActivity(intent);
				break;
			// Deletes the local ly_db data first, then calls fw on the hosting activity, which
			// must be a Main2 for the cast to hold.
			case R.id.out://退出；
				db.del();
				((Main2) v.getContext()).fw();
				break;
			// Opens gywm directly with no extras.
			case R.id.gy:
				intent=new Intent();
				intent.setClass(context, gywm.class);
				context.startActivity(intent);
				break;
			}
		}
	};

}
