/*
 * Builds a home screen view from the page1 layout and fills it from one JSON response fetched in
 * the background. The constructor inflates the layout, sizes the top2 cards from the screen width,
 * wires the two tabs and the placeholder images, then starts read_th. That thread posts one
 * message to page1_hh. On success the handler binds the gallery adapter and adds the top2, top3,
 * top4 and top5 entries; on failure it shows the error text as a toast. The thread writes the json
 * field before posting, and only the handler reads it afterwards.
 */
package com.quatazo.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher.ViewFactory;

import com.quatazo.bean.Json_bean;
import com.quatazo.bean.Top_date;
import com.quatazo.session.Session;
import com.quatazo.ui.MyGallery;
import com.quatazo.ui.Myid;
import com.quatazo.web.WebTool;
import com.quatazo.zy2.R;
import com.quatazo.zy2.msg_list;
import com.quatazo.zy2.web_layout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class page1{
	private int top2_w;
	private int top2_h;
	private Context context;
	private LayoutInflater inflater;
	private View v;
	private page1_hh lh;
	//顶图
	private MyGallery gl;
	/**
	 * Supplies the child views that each Myid gets through setFactory: an ImageView that fills its
	 * parent and stretches its picture to that size with FIT_XY.
	 */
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
	private Json_bean json;
	private LinearLayout hsv_l;
	/**
	 * Opens the web page for the tapped top2 card. The card's tag holds the pid from its response
	 * entry, and Session.tel is appended to the query.
	 */
	private OnClickListener zzonc =new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.putExtra("http", "http://app.school-portal.example:8088/ly/wz_info.jsp?id="+v.getTag().toString()+"&tel="+Session.tel+"&dev=a");
			intent.putExtra("tit", "正谊");
			intent.setClass(v.getContext(), web_layout.class);
			context.startActivity(intent);
		}
	};
	private OnClickListener zzonc2 =new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Session.ifcanyd=false;
			Log.e("e", v.getTag().toString());
		}
	};
	private TextView bl1;
	private TextView bl2;
	private LinearLayout bl1_l;
	private LinearLayout bl2_l;
	private Myid is1_1;
	private Myid is1_2;
	private Myid is2_1;
	private Myid is2_2;
	private LinearLayout bl1_1;
	private LinearLayout bl2_1;
	private LinearLayout bl1_2;
	private LinearLayout bl2_2;
	/**
	 * Both top3 rows share this listener and open msg_list with the fixed id "11". The top4 rows
	 * use zzonc4 with id "12" in the same way.
	 */
	private OnClickListener zzonc3 =new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.putExtra("id", "11");
			intent.putExtra("tit", "二十四孝");
			intent.setClass(context, msg_list.class);
			context.startActivity(intent);
		}
	};
	private OnClickListener zzonc4 =new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.putExtra("id", "12");
			intent.putExtra("tit", "朱子百家 ");
			intent.setClass(context, msg_list.class);
			context.startActivity(intent);
		}
	};
	//top5
	private LinearLayout top5;
	private Myid top5_is;
	private TextView top5_t1;
	private TextView top5_t2;
	/**
	 * Does nothing while Session.tel is null; otherwise it opens the video list page with
	 * Session.tel in the query.
	 */
	private OnClickListener top5onc =new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(Session.tel!=null){
				Intent intent=new Intent();
				intent.putExtra("http", "http://app.school-portal.example:8088//school/top5_list.jsp?dev=a&tel="+Session.tel);
				intent.putExtra("tit", "微课视频");
				intent.setClass(v.getContext(), web_layout.class);
				context.startActivity(intent);
			}
		}
	};
	
	/**
	 * Attached to each top2 card. While Session.ifopen is false, a press clears Session.ifcanyd
	 * and a release sets it again. Returning the view's own onTouchEvent result keeps its normal
	 * click handling, so zzonc still fires on the card.
	 */
	private OnTouchListener ontl = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(!Session.ifopen){
				int action=event.getAction();
				  switch (action) {  
		          case MotionEvent.ACTION_DOWN:  
		        	  Session.ifcanyd=false;
		              break;  
		          case MotionEvent.ACTION_UP:  
		        	  Session.ifcanyd=true;
		              break;  
		          default:  
		            break;  
				  }
			}
			return v.onTouchEvent(event);
		}
	};
	
	
	/**
	 * The context must be an Activity, because it is cast to one to read the display metrics. The
	 * constructor must also run on a thread with a Looper, normally the main thread, because
	 * page1_hh binds to the creating thread's Looper and its handler edits views.
	 */
	public page1( Context c){
		context=c;
		inflater=LayoutInflater.from(context);
		v=Read_XML(R.layout.page1);
		lh = new page1_hh(this);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer division truncates before multiplying. A 1080-pixel-wide screen gives 1080/35 =
		// 30, so top2_w = 510 and top2_h = 510/6*5 = 425.
		top2_w=dm.widthPixels/35*17;
		top2_h=top2_w/6*5;
		gl=(MyGallery) v.findViewById(R.id.gl);
		gl.setFadingEdgeLength(0);//去掉左右渐变效果
		gl.setUnselectedAlpha(1.1f);
		
		bl1=(TextView) v.findViewById(R.id.bl1);
		bl2=(TextView) v.findViewById(R.id.bl2);
		
		bl1.setPadding(0, 20, 0, 20);
		
		
		bl1_l=(LinearLayout) v.findViewById(R.id.bl1_l);
		bl2_l=(LinearLayout) v.findViewById(R.id.bl2_l);
		hsv_l=(LinearLayout) v.findViewById(R.id.hsv_l);
		
		create_top3a4();
		create_top5();
		new read_th().start();
		
	}
	
	
	/**
	 * Tab switch for bl1 and bl2. The tapped tab gets the bb2 background and shows its panel,
	 * while the other tab gets bb2off and its panel is set to GONE, so after any tap exactly one
	 * panel is visible.
	 */
	private OnClickListener _onc=new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.bl1:
				bl1.setBackgroundResource(R.drawable.bb2);
				bl2.setBackgroundResource(R.drawable.bb2off);
				bl1_l.setVisibility(View.VISIBLE);
				bl2_l.setVisibility(View.GONE);
				break;
			case R.id.bl2:
				bl2.setBackgroundResource(R.drawable.bb2);
				bl1.setBackgroundResource(R.drawable.bb2off);
				bl2_l.setVisibility(View.VISIBLE);
				bl1_l.setVisibility(View.GONE);
				break;
			}
			
		}
	};
	
	/**
	 * Shows no_pic in all four images until the response supplies real pictures. The is1_* images
	 * and bl1_* rows take the top3 entries, and the is2_* images and bl2_* rows take the top4
	 * entries.
	 */
	private void create_top3a4(){
		is1_1=(Myid) v.findViewById(R.id.is1_1);
		is1_2=(Myid) v.findViewById(R.id.is1_2);
		is2_1=(Myid) v.findViewById(R.id.is2_1);
		is2_2=(Myid) v.findViewById(R.id.is2_2);
		
		is1_1.setFactory(vf);	
		is2_1.setFactory(vf);
		is1_2.setFactory(vf);	
		is2_2.setFactory(vf);
		
		is1_1.setImageResource(R.drawable.no_pic);
		is1_2.setImageResource(R.drawable.no_pic);
		is2_1.setImageResource(R.drawable.no_pic);
		is2_2.setImageResource(R.drawable.no_pic);
		
		bl1_1=(LinearLayout) v.findViewById(R.id.bl1_1);
		bl2_1=(LinearLayout) v.findViewById(R.id.bl2_1);
		bl1_2=(LinearLayout) v.findViewById(R.id.bl1_2);
		bl2_2=(LinearLayout) v.findViewById(R.id.bl2_2);
		
		bl1.setOnClickListener(_onc);
		bl2.setOnClickListener(_onc);
	}
	
	private void create_top5(){
		top5=(LinearLayout) v.findViewById(R.id.top5);
		top5_is=(Myid) v.findViewById(R.id.top5_is);
		top5_is.setFactory(vf);
		top5_is.setImageResource(R.drawable.no_pic2);
		
		top5_t1=(TextView) v.findViewById(R.id.top5_t1);
		top5_t2=(TextView) v.findViewById(R.id.top5_t2);
	}
	
	
	
	
	
	
	
	
	//*******************************后台线程
	private class read_th extends Thread{

		@Override
		public void run() {
			// Posts what 1 when the response's "r" is "0". Otherwise it posts what 99 with the
			// toast text: the "r" value itself, a read-failure text on any exception, or a
			// not-connected text when no active network is available.
			ConnectivityManager cManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cManager.getActiveNetworkInfo(); 
			// 判断是否有网络 
			if (info != null && info.isAvailable()){
				WebTool wt=new WebTool();
				try{
					String re=wt.inputStream2String(wt.doPost("http://app.school-portal.example:8088/i/ly/get_top.jsp", null, null));
					json=new Json_bean(re);
					if("0".equals(json.getString("r"))){
						lh.sendMessage(lh.obtainMessage(1));
					}else{
						lh.sendMessage(lh.obtainMessage(99,json.getString("r")));
					}
					
				}catch(Exception e){
					Log.e("e", e.toString());
					lh.sendMessage(lh.obtainMessage(99,"读取信息失败，请检查网络"));
					
				}

			}else{
				lh.sendMessage(lh.obtainMessage(99,"网络未连接"));
			}
		}
	}
	//*********************************HANDLER
	private static class page1_hh extends Handler {
		/**
		 * Held weakly so that a queued message does not keep the page and its views alive. If the
		 * page has already been collected, the message is dropped.
		 */
		private final WeakReference<page1> lp_list;

		public page1_hh(page1 page) {
			lp_list = new WeakReference<page1>(page);
		}

		@Override
		public void handleMessage(Message msg) {// 接收handler发来的通知，处理界面上的更新与设置
			page1 owner = lp_list.get();
			if (owner != null) {
				int tag=msg.what;
				String txt=(String) msg.obj;
				if(tag==1){
					owner.gl.setAdapter(new Top_date(owner.json, owner.context));
					
					ArrayList<JSONObject> arr1;
					JSONObject js;
					View tv;
					Myid img;
					TextView zztit;
					
					arr1=owner.json.Get_Arr("top2");
					// Appends one zz_item card per top2 entry to hsv_l, each sized top2_w by
					// top2_h. If pid is missing, the catch skips the card before it is added. If
					// pic or tit is missing, the card is already added and stays partly filled.
					for(int i=0;i<arr1.size();i++){
						try {
							tv = owner.Read_XML(R.layout.zz_item);
							
							tv.setLayoutParams(new LinearLayout.LayoutParams(owner.top2_w, owner.top2_h));
							
							js = arr1.get(i);
							tv.setTag(js.getString("pid"));
							tv.setOnClickListener(owner.zzonc);
							tv.setOnTouchListener(owner.ontl);
							owner.hsv_l.addView(tv);
							
							img=(Myid) tv.findViewById(R.id.zzimg);
							img.setFactory(owner.vf);	
							img.setImageResource(R.drawable.no_pic);
							img.setimg(js.getString("pic"));
							
							zztit=(TextView) tv.findViewById(R.id.zztit);
							zztit.setText(js.getString("tit"));
							
							
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					arr1=owner.json.Get_Arr("top3");
					TextView tt;
					try{
						// Each image's height becomes three quarters of is1_1's current width, and
						// all four images share it. For example, a width of 400 gives 400/4*3 =
						// 300.
						int is_w=owner.is1_1.getWidth()/4*3;
						owner.is1_1.setLayoutParams(new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, is_w));
						owner.is1_2.setLayoutParams(new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, is_w));
						owner.is2_1.setLayoutParams(new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, is_w));
						owner.is2_2.setLayoutParams(new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, is_w));
						
						
						// Only the first two entries are used. With fewer than two, the exception
						// ends this block early and the remaining slot keeps its placeholder. Each
						// row's title is its second child.
						js = arr1.get(0);
						tt=(TextView) owner.bl1_1.getChildAt(1);
						owner.is1_1.setimg(js.getString("pic"));
						owner.bl1_1.setTag(js.getString("pid"));
						tt.setText(js.getString("tit"));
						js = arr1.get(1);
						tt=(TextView) owner.bl1_2.getChildAt(1);
						owner.is1_2.setimg(js.getString("pic"));
						owner.bl1_2.setTag(js.getString("pid"));
						tt.setText(js.getString("tit"));
						
					}catch(Exception e){e.toString();}
					arr1=owner.json.Get_Arr("top4");
					try{
						
						js = arr1.get(0);
						
						tt=(TextView) owner.bl2_1.getChildAt(1);
						owner.is2_1.setimg(js.getString("pic"));
						owner.bl2_1.setTag(js.getString("pid"));
						tt.setText(js.getString("tit"));
						js = arr1.get(1);
						tt=(TextView) owner.bl2_2.getChildAt(1);
						owner.is2_2.setimg(js.getString("pic"));
						owner.bl2_2.setTag(js.getString("pid"));
						tt.setText(js.getString("tit"));
						
					}catch(Exception e){e.toString();}
					
					// Attached whether or not the blocks above succeeded, so the rows open their
					// lists even with placeholder content.
					owner.bl1_1.setOnClickListener(owner.zzonc3);
					owner.bl1_2.setOnClickListener(owner.zzonc3);
					owner.bl2_1.setOnClickListener(owner.zzonc4);
					owner.bl2_2.setOnClickListener(owner.zzonc4);
					
					// The top5 block reads its four values from the top level of the response, not
					// from an array.
					owner.top5.setTag(owner.json.getString("top5_id"));
					owner.top5_t1.setText(owner.json.getString("top5_t1"));
					owner.top5_t2.setText(owner.json.getString("top5_t2"));
					owner.top5_is.setimg(owner.json.getString("top5_p"));
					owner.top5.setOnClickListener(owner.top5onc);
					
				}
				else if(tag==99){
					Toast t=Toast.makeText(owner.context, txt,
							Toast.LENGTH_SHORT);
					t.show();
				}
			}
		}
	}
	//*********************************UI处理
	private View Read_XML(int ID) {
		// Inflates with no parent, so the layout root's own XML layout params are not applied.
		// get_v sets MATCH_PARENT params before handing the root out.
		return inflater.inflate(ID, null);
	}
	
	public View get_v() {
		v.setLayoutParams(new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return v;
	}


}
