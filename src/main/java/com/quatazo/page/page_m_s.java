/*
 * Builds the account menu panel from the r_menu layout and routes every tap through the single
 * listener onc, which opens a web activity with a URL built from Session.tel or calls back into
 * Main2. Account details are fetched by read_th on a worker thread, which posts the parsed reply
 * to the handler lh, so the name and balance views are only written on the thread that built this
 * page. loadth repeats that fetch every 20 seconds for as long as Session.thtag stays set. The
 * name view and the ifreadtx flag are shared through Session with other code.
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
import com.quatazo.zy2.web_cz;
import com.quatazo.zy2.web_layout;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class page_m_s {

	private View v;
	private ly_db db;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Receives what 1 (toast text) and what 99 (a parsed Json_bean) from read_th and applies them
	 * on the thread whose looper it was created on.
	 */
	private page_m_s_hh lh;
	private LinearLayout xxjl;
	private LinearLayout  fx;
	private LinearLayout mm;
	private LinearLayout xgmm;
	private LinearLayout xxjh;
	private LinearLayout gyk;
	private LinearLayout bdzh;
	private LinearLayout cz;
	private LinearLayout edit;
	private Json_bean json;
	private TextView out;
	private TextView name, ye;
	private TextView gy;

	/**
	 * Supplies ImageViews that fill a FrameLayout parent and scale their picture to fit without
	 * cropping.
	 */
	private ViewSwitcher.ViewFactory vf = new ViewSwitcher.ViewFactory() {
		@Override
		public View makeView() {
			ImageView img = new ImageView(context);
			img.setAdjustViewBounds(true);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			img.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			return img;
		}
	};
	
	public page_m_s(Context context){

		this.context = context;
		// The inflater has to be assigned before Read_XML runs, because Read_XML inflates through
		// this field.
		inflater = LayoutInflater.from(this.context);
		v = Read_XML(R.layout.r_menu);

		db = new ly_db(this.context);
		
		// The handler must exist before either thread starts, since both post to it; it binds to
		// the looper of the thread running this constructor.
		lh = new page_m_s_hh(this);
		
		// Clears the flag so that the next successful read with a non-empty face sets it again.
		Session.ifreadtx = false;

		gy = (TextView)v.findViewById(R.id.gy);
		gy.setOnClickListener(onc);
		
		xxjl = (LinearLayout)v.findViewById(R.id.xxjl);
		xxjl.setOnClickListener(onc);
		
		fx = (LinearLayout)v.findViewById(R.id.fx);
		fx.setOnClickListener(onc);
		
		mm = (LinearLayout)v.findViewById(R.id.mm);
		mm.setOnClickListener(onc);
		
		xgmm = (LinearLayout)v.findViewById(R.id.xgmm);
		xgmm.setOnClickListener(onc);
		
		xxjh = (LinearLayout)v.findViewById(R.id.xxjh);
		xxjh.setOnClickListener(onc);
		
		gyk = (LinearLayout)v.findViewById(R.id.gyk);
		gyk.setOnClickListener(onc);
		
		bdzh = (LinearLayout)v.findViewById(R.id.bdzh);
		bdzh.setOnClickListener(onc);
		
		cz = (LinearLayout)v.findViewById(R.id.cz);
		cz.setOnClickListener(onc);
		
		edit = (LinearLayout)v.findViewById(R.id.edit);
		edit.setOnClickListener(onc);
		
		out = (TextView)v.findViewById(R.id.out);
		out.setOnClickListener(onc);
		
		name = (TextView)v.findViewById(R.id.name);
		// Publishes this TextView through Session so that other code can update the displayed
		// name.
		Session.Name = name;
		ye = (TextView)v.findViewById(R.id.ye);
		
		// loadth sleeps before its first read, so the separate read_th started next gives the
		// panel its initial data straight away.
		loadth.start();
		new read_th().start();
		
	}
	
	private void read(){
		// Each call starts a new thread, so overlapping reads are possible and their replies reach
		// the handler in whatever order they finish.
		new read_th().start();
	}
	
	private class read_th extends Thread {
		@Override
		public void run() {
	        // The connectivity check runs first; without an available network no request is made
	        // and only a what-1 toast is posted.
	        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	        NetworkInfo info = cManager.getActiveNetworkInfo();  
	        if (info != null && info.isAvailable()) {  
	        	WebTool wt = new WebTool();				
				Map<String, String> params = new HashMap<String, String>();
				params.put("stel", Session.tel );
				InputStream responseStream;
				try {
					responseStream = wt.doPost(
							"http://app.school.example:8088//i/lyapp/yexx_xx.jsp",params, null);
					String re = wt.inputStream2String(responseStream);
					Json_bean json = new Json_bean(re);
					// A reply whose r is "0" counts as success and carries the whole bean; for any
					// other value, the r value itself becomes the toast text.
					if( "0".equals(json.getString("r"))){
						lh.sendMessage(lh.obtainMessage(99, json));
					}else{
						lh.sendMessage(lh.obtainMessage(1,json.getString("r")));				
					}
					
				} catch (Exception e) {
					// Any failure in the request or the parsing is logged and turned into one
					// fixed toast message, so the caller never sees the exception.
					Log.e("e", e.toString());
					lh.sendMessage(lh.obtainMessage(1,"读取信息失败，请检查网络"));
				}				
		        	
	        }else {
	        	lh.sendMessage(lh.obtainMessage(1,"网络未连接"));
	        }
		}
	}
	
	// Reloads the account info every 20 seconds while Session.thtag is set
	private Thread loadth = new Thread() {
		@Override
		public void run() {
			// The flag is checked only after each 20 second sleep and read, so clearing it during
			// a sleep still lets one more read run; the empty catch also swallows
			// InterruptedException, so an interrupt does not end the loop.
			while( Session.thtag ){
				try { 
					
					Thread.sleep(20000);					
					read();
					
				} catch (Exception e) {
				}
			}		
		}
	};
	
	/**
	 * Dispatches on the tapped view's id; most cases pass the target URL as the http extra and a
	 * title as tit, using web_cz for the study record and recharge and web_layout for the rest.
	 */
	private View.OnClickListener onc = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.gy:
			{
				Intent intent = new Intent();								
				intent.setClass(context, gywm.class);
				context.startActivity(intent);
				break;
			}
			case R.id.xxjl:
			{
				Intent intent = new Intent();								
				intent.putExtra("http", "http://app.school.example:8088//school/x_xxjl.jsp?tel="+ Session.tel +"&dev=a");
				intent.putExtra("tit", "学习记录");
				intent.setClass(context, web_cz.class);
				context.startActivity(intent);
				break;
			}
			case R.id.fx:
			{
				((Main2) v.getContext()).fx();	
				break;
			}
			case R.id.mm:
			{
				Intent intent = new Intent();								
				intent.putExtra("http", "http://app.school.example:8088//school/messige.jsp?tel="+ Session.tel +"&dev=a");
				intent.putExtra("tit", "系统通知");
				intent.setClass(context, web_layout.class);
				context.startActivity(intent);
				break;
			}
			case R.id.xgmm:
			{
				Intent intent = new Intent();							
				intent.putExtra("http", "http://app.school.example:8088//school/repass.jsp?tel="+ Session.tel +"&dev=a");
				intent.putExtra("tit", "修改密码");
				intent.setClass(context, web_layout.class);
				context.startActivity(intent);
				break;
			}
			case R.id.xxjh:
			{
				Intent intent = new Intent();								
				intent.putExtra("http", "http://app.school.example:8088//school2/jh_list_xs.jsp?tel="+ Session.tel +"&dev=a");
				intent.putExtra("tit", "学习计划");
				intent.setClass(context, web_layout.class);
				context.startActivity(intent);
				break;
			}
			case R.id.gyk:
			{
				Intent intent = new Intent();								
				intent.putExtra("http", "http://app.school.example:8088//gyk/gyk_list.jsp?tel="+ Session.tel +"&dev=a");
				intent.putExtra("tit", "公益课");
				intent.setClass(context, web_layout.class);
				context.startActivity(intent);
				break;
			}
			case R.id.bdzh:
			{
				Intent intent = new Intent();								
				intent.putExtra("http", "http://app.school.example:8088//school2/bangding.jsp?tel="+ Session.tel +"&dev=a");
				intent.putExtra("tit", "账号绑定");
				intent.setClass(context, web_layout.class);
				context.startActivity(intent);
				break;
			}
			case R.id.cz:
			{
				Intent intent = new Intent();								
				intent.putExtra("http", "http://app.school.example:8088//school/congzhi.jsp?tel="+ Session.tel +"&dev=a");
				intent.putExtra("tit", "账户充值");
				intent.setClass(context, web_cz.class);
				context.startActivity(intent);
				break;
			}
			case R.id.edit:
			{
				Intent intent = new Intent();								
				intent.putExtra("http", "http://app.school.example:8088//school/my_info_sx.jsp?tel="+ Session.tel +"&dev=a");
				intent.putExtra("tit", "我的信息");
				intent.setClass(context, web_layout.class);
				context.startActivity(intent);
				break;
			}
			case R.id.out:
				// Deletes the stored data through ly_db before Main2.fw runs, so fw already finds
				// that data gone.
				db.del();
				((Main2) v.getContext()).fw();		
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Sets match-parent layout params on each call and always returns the same inflated view.
	 */
	public View get_v() {

		v.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		return v;
	}

	private static class page_m_s_hh extends Handler {
		/**
		 * Holding the page weakly means queued messages do not keep it alive, and they are dropped
		 * once it has been collected.
		 */
		private final WeakReference<page_m_s> lp_list;

		public page_m_s_hh(page_m_s page) {
			lp_list = new WeakReference<page_m_s>(page);
		}

		@Override
		public void handleMessage(Message msg) {
			page_m_s ka = lp_list.get();
			if (ka != null) {
				// tag and txt keep only the most recent message's values; nothing else reads them.
				this.tag = msg.what;

				if (tag == 1) {
					this.txt = (String) msg.obj;
					Toast toast = Toast.makeText(ka.context,this.txt, Toast.LENGTH_SHORT);
					toast.show();						
				} else if (tag == 99){
					// the answer this message was sent for, not one a later read has stored
					ka.json = (Json_bean) msg.obj;
					ka.name.setText( ka.json.getString("SNAME"));
					// The balance text is money with a fixed suffix appended, so a money value of
					// 12 is shown as 12学币.
					ka.ye.setText( ka.json.getString("money")+"学币");
					String face = ka.json.getString("face");
					// The flag only moves from false to true, and an empty face leaves it false.
					if( !Session.ifreadtx && !"".equals(face) ){
						Session.ifreadtx = true;
					}
				}
			}

		}

		private int tag = 0;
		private String txt = "";
	}

	private View Read_XML(int ID) {
		// With a null root, the layout params on the XML root are not applied, which is why get_v
		// sets them itself.
		return inflater.inflate(ID, null);
	}

}
