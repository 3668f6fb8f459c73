/*
 * Background thread that, when the subclass's read_net_type() returns true, posts dev=a to the
 * version endpoint and stores the parsed reply in Session.SJSON. It then sends lh READ_BBH when
 * "r" is "0", SHOW_INFO carrying r otherwise, or SHOW_INFO with a failure text on any exception.
 */
package com.quatazo.order;

import android.os.Handler;
import android.util.Log;

import com.quatazo.bean.Json_bean;
import com.quatazo.session.Session;
import com.quatazo.web.WebTool;

import java.util.HashMap;
import java.util.Map;

public abstract class Read_bbh_th extends Thread{

	/**
	 * Must be assigned before start(), because run posts every result here.
	 */
	public Handler lh;
	
	@Override
	public void run() {
		
		if(read_net_type()){
			WebTool wt = new WebTool();
			Map<String,String> params = new HashMap<String,String>();
			params.put("dev","a");
			try{
				
				String re = wt.inputStream2String(wt.doPost("http://app.example:8088/i/lyapp/banbeng.jsp",params,null));
				Session.SJSON = new Json_bean(re);
				// getString returns null for a missing "r", and that null is then sent as the
				// SHOW_INFO text.
				String r = Session.SJSON.getString("r");
				
				if("0".equals(r))
					lh.sendMessage(lh.obtainMessage(Rread_bbh_handler.READ_BBH));
				else
					lh.sendMessage(lh.obtainMessage(Rread_bbh_handler.SHOW_INFO, r));
					
					
					
			}catch (Exception e) {
				Log.e("bbh",e.toString());
				lh.sendMessage(lh.obtainMessage(Rread_bbh_handler.SHOW_INFO, "获取版本号失败"));
			}
		}
		

		
		
		
	}
	
	
	
	
	protected abstract boolean read_net_type();
	
	
	
}
