/*
 * Handles Read_bbh_th's messages for Main2, holding the activity only weakly, so a message
 * arriving after the activity is gone does nothing. Each message first closes the fragment's wait
 * indicator. SHOW_INFO shows its text as a toast. READ_BBH compares the server's version in
 * Session.SJSON with the installed one and opens an update dialog when the server's is higher.
 */
package com.quatazo.order;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatazo.session.Session;
import com.quatazo.zy2.Main2;

import java.lang.ref.WeakReference;

public class Rread_bbh_handler extends Handler{

	/**
	 * Held weakly so that queued messages do not keep a finished activity alive.
	 */
	private final WeakReference<Main2> activity;
	
	public Main2  ka;
	
	public static  int SHOW_INFO=1;
	
	public static int READ_BBH=2;
	
	public boolean IFTS     =false;
	
	
	public Rread_bbh_handler(Main2 main) {
		
		activity = new WeakReference<Main2>(main);
	}
	
	
	@Override
	public void handleMessage(Message msg) {
		
		
		ka = activity.get();
		
		if(ka != null){
			
			ka.viewPageFragment.Closs_Wint();
			
			int tag = msg.what;
			
			// READ_BBH messages carry no obj, so txt is null in that branch and goes unused.
			String txt = (String)msg.obj;
			
			if(tag==SHOW_INFO){
				
				Toast.makeText(ka, txt, Toast.LENGTH_SHORT).show();
				
			}else if(tag==READ_BBH){
				
				
				
				// getInt returns 0 for a missing key, so then no dialog opens unless getVersion()
				// is negative. For example, server 5 against installed 4 opens the dialog.
				if((Session.SJSON.getInt("尤溪正谊")>ka.getVersion())){
					TextView v = new TextView(ka);
					v.setText("发现新版本号，需要立即更新吗？");
					v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
					v.setGravity(Gravity.CENTER);
					v.setTextSize(16);
					v.setTextColor(0xff878787);
					v.getPaint().setFakeBoldText(true); 
					ka.viewPageFragment.Open_dhk(v, "确定", "取消");
					ka.viewPageFragment.tag = "update";
				}else{
					// When IFTS is false, an up-to-date result shows nothing.
					if(IFTS)
						Toast.makeText(ka, "当前已是最新版本号", Toast.LENGTH_SHORT).show();
				}
				
			}
			
		}
		
		
		
		
	}

}
