/*
 * Wraps a WebView that opens the given URL once at construction and keeps it in the page's own
 * view. Links to the same host stay inside the view and every other link goes to the system as
 * ACTION_VIEW. Page scripts reach the app through the zy bridge to show toasts, store a login or
 * open other web activities. Those calls, like web_th, report back through the handler page_w_hh,
 * which first closes the wait indicator on Main2 and then acts on the message code. The context
 * must be the Main2 activity, since both the handler and the bridge cast to it.
 */
package com.quatazo.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quatazo.db.ly_db;
import com.quatazo.web.Url_jc;
import com.quatazo.zy2.Main2;
import com.quatazo.zy2.R;
import com.quatazo.zy2.web_cz;
import com.quatazo.zy2.web_layout;
import com.quatazo.zy2.web_layout2;

import java.lang.ref.WeakReference;

public class page_w {

	private View v;
	private ly_db db;
	private LayoutInflater inflater;
	private Context context;
	public WebView web;
	private page_w_hh webHandler;
	/**
	 * This is both the first URL loaded and the reference host for isPageHost.
	 */
	private String http;

	public page_w(Context context, String http) {
		this.context = context;
		this.http = http;
		inflater = LayoutInflater.from(this.context);		
		
		v = Read_XML(R.layout.web);				
		
		db = new ly_db( this.context );				
		
		// Created on the constructor's thread so that bridge calls and web_th, which run
		// elsewhere, can hand work back to it.
		webHandler = new page_w_hh( this );
		
		web = (WebView)v.findViewById(R.id.web_web);		
		web.setBackgroundColor(Color.WHITE);
		web.getSettings().setJavaScriptEnabled(true);
		// Exposes only the methods of webjs marked with @JavascriptInterface to page scripts,
		// under the global name zy.
		web.addJavascriptInterface(new webjs(), "zy");
		web.getSettings().setPluginState( WebSettings.PluginState.ON );
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);	
		web.setWebChromeClient(new WebChromeClient());
		web.getSettings().setAppCacheEnabled(true); 
		web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// This call replaces the white background set above, so the view ends up transparent.
		web.setBackgroundColor(Color.TRANSPARENT);
		
		web.setWebViewClient( new WebViewClient(){
			   
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                 // Returning true in both branches stops the WebView's default handling, so every
                 // link goes through this choice.
                 if (isPageHost(url)) {
                     view.loadUrl(url);
                 } else {
                     try {
                         // Failures to start the external activity, for example when no app
                         // handles the URL, are ignored and the tap does nothing.
                         page_w.this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                     } catch (Exception e) {
                     }
                 }
                 return true;
            }  
       } );
		
		ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo info = cManager.getActiveNetworkInfo();  
        
        // When offline nothing is loaded and only a toast is shown; this class makes no later
        // retry on its own.
        if (info != null && info.isAvailable()) {  
        	web.loadUrl( http );
        }else {
        	Toast t = Toast.makeText(context, "网络未连接……", Toast.LENGTH_SHORT);
	    	t.show();
        }        		

	}

	protected class web_th extends Thread{
		/**
		 * A 200 status posts 18, which makes the WebView visible; any other status posts 28, which
		 * shows a load-failure toast.
		 */
		@Override
		public void run() {		
			if( Url_jc.getStatusCode(http) == 200 ){
				webHandler.sendMessage(webHandler.obtainMessage(18));
			}else{
				webHandler.sendMessage(webHandler.obtainMessage(28));
			}
			
		}
	}
	
	private boolean isPageHost(String url) {
		// The comparison ignores letter case, and a URL with no host gives false, so it is sent
		// out as ACTION_VIEW.
		String host = Uri.parse(url).getHost();
		String base = Uri.parse(http).getHost();
		return host != null && host.equalsIgnoreCase(base);
	}
	
	public View get_v() {
		v.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		return v;
	}
	
	/**
	 * Reloads whatever page the view currently shows, which may no longer be the starting URL.
	 */
	public void reload(){
		web.reload();
	}
	
	private static class page_w_hh extends Handler {
		private final WeakReference<page_w> lp_list;

		public page_w_hh(page_w page) {
			lp_list = new WeakReference<page_w>(page);
		}

		@Override
		public void handleMessage(Message msg) {
			page_w ka = lp_list.get();
			if (ka != null) {
				this.tag = msg.what;
				// Only what 1 carries text; for 18, 28 and 38 the object is null, so txt becomes
				// null.
				this.txt = (String) msg.obj;
				((Main2)ka.context).viewPageFragment.Closs_Wint();
				if (tag == 1) {
					Toast toast = Toast.makeText(ka.context,this.txt, Toast.LENGTH_SHORT);toast.show();						
				}else if(tag == 18){
					ka.web.setVisibility(View.VISIBLE);
				}else if(tag == 28){
					Toast t = Toast.makeText(ka.context, "加载失败……", Toast.LENGTH_SHORT);
			    	t.show();
				}else if(tag==38){
					((Main2)ka.context).rer();
				}
			}
		}

		private int tag = 0;
		private String txt = "";
	}
	
	/**
	 * Bridge methods are called on a WebView background thread, so login hands the Main2 call to
	 * the handler instead of making it directly.
	 */
	private final class webjs {
		    
	      @JavascriptInterface  //----需要申明的地方
	      public void alert(String message) {  
	          Toast t = Toast.makeText(context, message, Toast.LENGTH_SHORT);t.show();
	      }
	      
	      @JavascriptInterface  //----需要申明的地方
	      public void login(String tel, String name, String tag ) {	    	  	        
	    	  
	    	  // The arguments are passed to adduser in the order tel, tag, name, not in the
	    	  // JavaScript parameter order.
	    	  db.adduser(tel, tag, name);	    	  
	    	  webHandler.sendMessage(webHandler.obtainMessage(38));
	      }
		      
	      @JavascriptInterface  //----需要申明的地方
	      public void go_to(String url, String tit ) {	    	  	        
	    	  Intent intent = new Intent();								
			  // The page supplies only a path, which is joined to a fixed server base; request
			  // code 888 identifies results from web_layout and web_layout2, and 100 identifies
			  // results from web_cz.
			  intent.putExtra("http", "http://app.school.example:8088/"+url);
			  intent.putExtra("tit", tit);
			  intent.setClass(context, web_layout.class);
			  ((Activity) context).startActivityForResult(intent,888);
		  }
		      
	      @JavascriptInterface  //----需要申明的地方
	      public void go_to2(String url, String tit ) {	    	  	        
	    	  Intent intent = new Intent();								
			  intent.putExtra("http", "http://app.school.example:8088/"+url);
			  intent.putExtra("tit", tit);
			  intent.setClass(context, web_layout2.class);
			  ((Activity) context).startActivityForResult(intent,888);
		  }
	          
	      @JavascriptInterface  //----需要申明的地方
	      public void go_to_cz(String url, String tit ) {	    	  	        
	    	  Intent intent = new Intent();								
			  intent.putExtra("http", "http://app.school.example:8088/"+url);
			  intent.putExtra("tit", tit);
			  intent.setClass(context, web_cz.class);
			  ((Activity) context).startActivityForResult(intent,100);
		  }
	  }

	private View Read_XML(int ID) {
		// With a null root, layout params on the XML root are not applied; get_v supplies them.
		return inflater.inflate(ID, null);
	}
	

}
