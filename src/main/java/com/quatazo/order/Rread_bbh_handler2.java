/*
 * Handles Read_bbh_th's messages for Wc_Activity, which it holds only weakly. It calls Closs_Wint,
 * Open_dhk and tag on the activity itself instead of on a fragment. Each message first closes the
 * wait indicator. SHOW_INFO shows its text as a toast. READ_BBH opens an update dialog when the
 * version in Session.SJSON is higher than the installed one.
 */
package com.quatazo.order;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatazo.session.Session;
import com.quatazo.ui.Wc_Activity;

import java.lang.ref.WeakReference;

public class Rread_bbh_handler2 extends Handler{

	/**
	 * Held weakly, so a message that arrives after the activity is released is ignored.
	 */
	private final WeakReference<Wc_Activity> activity;
	
	public Wc_Activity  ka;
	
	public static  int SHOW_INFO=1;
	
	public static int READ_BBH=2;
	
	public boolean IFTS     =false;
	
	
	public Rread_bbh_handler2(Wc_Activity wc) {
		
		activity = new WeakReference<Wc_Activity>(wc);
	}
	
	
	@Override
	public void handleMessage(Message msg) {
		
		
		ka = activity.get();
		
		if(ka != null){
			
			ka.Closs_Wint();
			
			int tag = msg.what;
			
			String txt = (String)msg.obj;
			
			if(tag==SHOW_INFO){
				
				// txt may be null when the server omits "r".
				Toast.makeText(ka, txt, Toast.LENGTH_SHORT).show();
				
			}else if(tag==READ_BBH){
				
				
				
				// A missing version key reads as 0, so no dialog opens in that case; for example,
				// server 3 against installed 3 falls through to the IFTS branch.
				if((Session.SJSON.getInt("尤溪正谊")>ka.getVersion())){
					TextView v = new TextView(ka);
					v.setText("发现新版本号，需要立即更新吗？");
					v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
					v.setGravity(Gravity.CENTER);
					v.setTextSize(16);
					v.setTextColor(0xff878787);
					v.getPaint().setFakeBoldText(true); 
					ka.Open_dhk(v, "确定", "取消");
					// Set after the dialog opens, marking the open dialog with the value "update".
					ka.tag = "update";
				}else{
					// When IFTS is false, an up-to-date result stays silent.
					if(IFTS)
						Toast.makeText(ka, "当前已是最新版本号", Toast.LENGTH_SHORT).show();
				}
				
			}
			
		}
		
		
		
		
	}

}
