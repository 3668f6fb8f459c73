/*
 * Builds the signed-in menu page from the r_menu_j layout, shows a name and a balance read from
 * the server, and sends menu taps to web pages, an about screen or a logout. The constructor
 * inflates the view and wires every tap to one clickListener. It then starts the loadth poller and
 * one immediate read_th. Each read_th posts its result to the page_m_j_hh handler, which updates
 * the TextViews on the handler's thread. State is shared through Session: Session.tel keys every
 * request and URL, Session.thtag keeps the poller running, the name TextView is published as
 * Session.Name, and Session.ifreadtx is reset here and later set by the handler.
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

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class page_m_j {
	private Context context;
	private View rootView;
	private LayoutInflater inflater;
	private LinearLayout messageView;//系统信息；
	private TextView aboutView;//关于；
	private page_m_j_hh handler;
	private TextView out;
	private LinearLayout changePasswordView;//修改密码；
	private ly_db db;
	private TextView name;
	private TextView balanceView;
	private Json_bean json;
	
	/**
	 * Field initializers such as clickListener and loadth run before this body, so both exist when
	 * used below; handler is assigned before either thread starts because every read_th posts to
	 * it.
	 */
	public page_m_j(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		rootView = this.Read_XML(R.layout.r_menu_j);
		
		db = new ly_db(context);
		messageView = (LinearLayout) rootView.findViewById(R.id.mm);
		messageView.setOnClickListener(this.clickListener);
		aboutView=(TextView)rootView.findViewById(R.id.gy);
		aboutView.setOnClickListener(clickListener);
		handler = new page_m_j_hh(this);
		// Cleared before any read starts, so the first answer for this page with a non-empty face
		// can set it again.
		Session.ifreadtx=false;
		out=(TextView)rootView.findViewById(R.id.out);
		out.setOnClickListener(clickListener);
		changePasswordView=(LinearLayout)rootView.findViewById(R.id.xgmm);
		changePasswordView.setOnClickListener(this.clickListener);
		name=(TextView)rootView.findViewById(R.id.name);
		// Published so that code outside this page can reach the displayed name view.
		Session.Name=name;
		balanceView=(TextView)rootView.findViewById(R.id.ye);
		// loadth sleeps 20 seconds before its first read, so the extra read_th on the next line
		// gives an immediate first load.
		loadth.start();
		new read_th().start();
	}
	
	
	/**
	 * Sets fill-parent params on each call and returns the same inflated instance every time.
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
	 * Holds the page only weakly, so queued messages do not keep it alive; a message that arrives
	 * after the page is gone is dropped. what 1 carries a String to toast, what 99 carries a
	 * Json_bean.
	 */
	private static class page_m_j_hh extends Handler {
		private final WeakReference<page_m_j> lp_list;

		public page_m_j_hh(page_m_j l) {
			this.lp_list = new WeakReference<page_m_j>(l);
		}

		@Override
		public void handleMessage(Message msg) {
			page_m_j l = lp_list.get();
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
					l.balanceView.setText(l.json.getString("money"));
					String tx=l.json.getString("face");
					// Only the first non-empty face after a reset flips the flag; later answers
					// leave it true.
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
	 * Loops while Session.thtag is true, sleeping 20000 ms and then starting a new read_th, so
	 * reads come about every 20 seconds; any exception in a pass is caught and the loop goes on.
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
	 * Does the network work off the UI thread and never touches views itself; each outcome reaches
	 * handler as what 1 with a text or what 99 with the parsed answer.
	 */
	private class read_th extends Thread{
		public void run(){
			
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			// Without an active, available network no request is made and a fixed message is
			// posted instead.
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
					// An "r" of "0" is success; any other value is toasted as it stands, so r =
					// "3" shows "3".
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
	 * Web entries hand web_layout the page address as extra "http" and a title as "tit", with
	 * Session.tel in the query; the about entry opens gywm with no extras.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {

			Intent intent;
			switch(v.getId()){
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
			case R.id.out:
				// Clears the local ly_db store before calling fw, and the cast requires the tapped
				// view's context to be a Main2.
				db.del();
				((Main2) v.getContext()).fw();
				break;
			case R.id.gy:
				intent=new Intent();
				intent.setClass(context, gywm.class);
				context.startActivity(intent);
				break;
			}
		}
	};

}
