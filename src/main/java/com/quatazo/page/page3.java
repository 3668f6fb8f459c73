/*
 * Shows a paged list fetched from the server and appends one more page each time the scroll view
 * reaches its bottom. The constructor registers the border listener and starts read_th for page 1.
 * Each thread posts what 200 on success, or what 1 with an error text, to page3_hh. On success the
 * handler stores max_page, appends an item view per entry, advances now_page and sets iffy again.
 * json, now_page, max_page and iffy are shared between the thread and the handler.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher.ViewFactory;

import com.quatazo.bean.Json_bean;
import com.quatazo.ui.BorderScrollView;
import com.quatazo.ui.Myid;
import com.quatazo.web.WebTool;
import com.quatazo.zy2.R;
import com.quatazo.zy2.web_layout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class page3 {
	private Context context;
	private LayoutInflater inflater;
	private View v;
	private BorderScrollView scr;
	private LinearLayout scr_l;
	private Json_bean json;
	private page3_hh lh;
	private int max_page;
	private int now_page=1;
	/**
	 * iffy is false while a request is pending and becomes true again once it has answered, with a
	 * page or an error, so at most one load runs at a time.
	 */
	private boolean iffy=false;
	
	/**
	 * Opens the detail web page for the tapped item, whose tag holds the pid from its list entry.
	 */
	private OnClickListener onc= new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.putExtra("http", "http://app.school-portal.example:8088/ly/ly_info.jsp?id="+v.getTag().toString()+"&dev=a");
			intent.putExtra("tit", "景点详情");
			intent.setClass(context, web_layout.class);
			context.startActivity(intent);
		}
	};
	
	private ViewFactory vf = new ViewFactory() {
		
		@Override
		public View makeView() {
			ImageView img = new ImageView(context);
			img.setAdjustViewBounds(true);//保持横纵比
			img.setScaleType(ScaleType.FIT_XY);
			img.setLayoutParams(new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT)); //设置ImageSwitcher宽、高
			return img;
		}
	};
	
	/**
	 * Must run on a thread with a Looper, normally the main thread, because page3_hh binds to it
	 * and edits views. The first request starts here with now_page at 1 and iffy false.
	 */
	public page3(Context c){
		context=c;
		inflater=LayoutInflater.from(context);
		v=Read_XML(R.layout.page3);
		lh = new page3_hh(this);
		
		scr=(BorderScrollView) v.findViewById(R.id.scr);
		scr_l=(LinearLayout) v.findViewById(R.id.scr_l);
		scr.setOnBorderListener(new BorderScrollView.OnBorderListener() {
			
			@Override
			public void onTop() {
			}
			
			@Override
			public void onBottom() {
				// Cleared before starting so repeated bottom events during the load start no
				// second thread. max_page is 0 until the first page arrives, so no bottom scroll
				// loads before it.
				if(iffy&&now_page<=max_page){
					Log.e("e", now_page+"");
					iffy=false;
					new read_th().start();
				}
			}
		});
		
		new read_th().start();
	}
	
	
	
	public View get_v(){
		v.setLayoutParams(new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return v;
	}
	
	
	
	//*******************************后台线程
		private class read_th extends Thread{

			@Override
			public void run() {
				// Sends the current now_page as curpage, together with the fixed list id "14". A
				// null network info and an unavailable network both post the same not-connected
				// text.
				ConnectivityManager cManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cManager.getActiveNetworkInfo(); 
				// 判断是否有网络 
				if (info != null){
					if (info.isAvailable()) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("id", "14");
						params.put("curpage", String.valueOf(now_page));
						params.put("dev", "a");
						WebTool wt=new WebTool();
						try{
							String re=wt.inputStream2String(wt.doPost("http://app.school-portal.example:8088/i/ly/get_msg_list.jsp", params, null));
							json=new Json_bean(re);
							// An "r" of "0" means success; any other "r" value becomes the toast
							// text.
							if("0".equals(json.getString("r"))){
								lh.sendMessage(lh.obtainMessage(200));
							}else{
								lh.sendMessage(lh.obtainMessage(1,json.getString("r")));
							}
							
						}catch(Exception e){
							Log.e("e", e.toString());
							lh.sendMessage(lh.obtainMessage(1,"读取信息失败，请检查网络"));
							
						}
					}else{
						lh.sendMessage(lh.obtainMessage(1,"网络未连接"));
					}

				}else{
					lh.sendMessage(lh.obtainMessage(1,"网络未连接"));
				}
			}
		}
		//*********************************HANDLER
		private static class page3_hh extends Handler {
			private final WeakReference<page3> lp_list;

			public page3_hh(page3 page) {
				lp_list = new WeakReference<page3>(page);
			}

			@Override
			public void handleMessage(Message msg) {// 接收handler发来的通知，处理界面上的更新与设置
				page3 owner = lp_list.get();
				if (owner != null) {
					int tag=msg.what;
				    String txt=(String) msg.obj;
				    if(tag==200){
				    	// Example with max_page 3: pages 1, 2 and 3 each advance now_page. After
				    	// page 3 it is 4, so onBottom's now_page<=max_page check stops further
				    	// loads.
				    	owner.max_page=owner.json.getInt("max_page");
				    	// Only page 1 clears the list, so later pages append below the earlier
				    	// ones.
				    	if(owner.now_page==1)owner.scr_l.removeAllViews();
				    	ArrayList<JSONObject> arr = owner.json.Get_Arr("list");
				    	int x=arr.size();
						for(int i=0;i<x;i++){
							// An entry missing a key skips only that item. Its half-built view is
							// never shown, because addView is the last step.
							try {
								JSONObject js = arr.get(i);
								View tv = owner.Read_XML(R.layout.new_item);
								TextView tit=(TextView) tv.findViewById(R.id.tit);
								TextView tit2=(TextView) tv.findViewById(R.id.tit2);
								Myid img=(Myid) tv.findViewById(R.id.img);
								img.setFactory(owner.vf);
								img.setImageResource(R.drawable.no_pic2);
								img.setimg(js.getString("mainimg"));
								
								tit.setText(js.getString("stitle"));
								tit2.setText(js.getString("txt"));
								tv.setTag(js.getString("pid"));
								tv.setOnClickListener(owner.onc);
								owner.scr_l.addView(tv);
								
								
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
						owner.now_page++;
						owner.iffy=true;
				    }else if(tag==1){
				    	// On an error iffy is set again but now_page is unchanged, so the next
				    	// bottom scroll requests the same page.
				    	owner.iffy=true;
				    	Toast t=Toast.makeText(owner.context, txt,Toast.LENGTH_SHORT);
						t.show();
					}
				}
			}
		}
		//*********************************UI处理
		private View Read_XML(int ID) {
			// Inflates without a parent, so the root's XML layout params are dropped. get_v
			// supplies MATCH_PARENT ones for the page view.
			return inflater.inflate(ID, null);
		}
	
	
}
