/*
 * Hosts a server page in one of two WebViews and lets the page drive native actions through a
 * JavaScript bridge named zy. init_gb reads the title and address from the launching Intent and
 * adds a header button for some pages. init then sets up both views and loads the address, putting
 * answer pages in web2 inside a pull-to-refresh layout. A page call to an uppic method records an
 * upload kind and target id and opens a camera or gallery menu. The chosen picture returns in
 * onActivityResult, is shrunk by picys and posted by sub_jh on a worker thread; results come back
 * to the UI thread as numbered messages for web_layout2_hh, which calls addpic in the visible
 * page.
 */
package com.quatazo.zy2;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.quatazo.bean.Json_bean;
import com.quatazo.session.Session;
import com.quatazo.ui.Wc_Activity;
import com.quatazo.web.Url_jc;
import com.quatazo.web.WebTool;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class web_layout2 extends Wc_Activity
{
	/**
	 * web2 is loaded only when the address contains ans_hd or ans_zw; in that case web is set GONE
	 * and refreshLayout VISIBLE, otherwise web gets the page.
	 */
	private WebView web,web2;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Camera output target, assigned only by the uppic methods; until one of them runs it is null.
	 */
	private Uri   uri;
	private File dirFile;
	/**
	 * tmp_url is Session.Root_Url plus tmp.jpg once an uppic method runs, and sub_jh uploads that
	 * file. uptag "1" to "4" picks the upload endpoint and the addpic arguments, jid is the id
	 * sent with the upload, and pid remembers the picture opened by go_pic.
	 */
	private String tmp_url,http,pid,jid,uptag;
	/**
	 * Written by sub_jh on the worker thread before it posts message 200, and read by the handler
	 * only while handling that message.
	 */
	private Json_bean json;
	private boolean uploadStarted=false;
	/**
	 * Set only through setsx; once true, leaving by black or finish_l reports RESULT_OK to the
	 * caller.
	 */
	private boolean shouldReturnResult=false;
	private web_layout2_hh handler;
	@Override
	protected void init_gb()
	{	
    	String tit=(String)(getIntent().getSerializableExtra("tit"));
	    Set_tit_txt(tit);
	    Set_Main_info(R.layout.web);
    	// http must be present in the Intent, because every later indexOf on it throws on null.
    	http=(String)(getIntent().getSerializableExtra("http"));
    	// Static Session fields, so every screen in the process sees the most recently opened
    	// address and title.
    	Session.tmpurl=http;
    	Session.tmptit=tit;
    	Session.tmpurlx="2";
    	// List pages get an add button that opens another instance of this screen; request code
    	// 100 makes onActivityResult reload or close this one when that child succeeds.
    	if(http.indexOf("jh_list_ls")>=0)
    	{
		  Set_RB(R.drawable.add, new View.OnClickListener(){@Override public void onClick(View v)
		  {
			  Intent intent = new Intent();
			  intent.putExtra("http","http://app.example:8088//school2/create_jh.jsp?tel="+Session.tel+"&dev=a");
			  intent.putExtra("tit","发布计划");
			  intent.setClass(v.getContext(), web_layout2.class);
			  startActivityForResult(intent, 100); 
		  }});
    	}
    	if(http.indexOf("txh.jsp")>=0)
    	{
    	  Set_RB(R.drawable.add, new View.OnClickListener(){@Override public void onClick(View v)
    	  {
    		  // A null or "0" tel counts as logged out, and then message 40 shows the login prompt
    		  // instead of opening the page.
    		  if(Session.tel!=null && !"0".equals(Session.tel))
    		  {
	    		  Intent intent = new Intent();
	    		  intent.putExtra("http","http://app.example:8088//school2/txh_add.jsp?tel="+Session.tel+"&dev=a");
    			  intent.putExtra("tit","创建话题");
	    		  intent.setClass(v.getContext(), web_layout2.class);
	    		  startActivityForResult(intent, 100);
    		  }
    		  else
    			  handler.sendMessage(handler.obtainMessage(40));
    	  }});
    	}
    	init();
	    Create_btn();
	}
	private void init()
	{
		handler=new web_layout2_hh(web_layout2.this);
		web= (WebView) findViewById(R.id.web_web);	
		web.setBackgroundColor(Color.WHITE);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setDomStorageEnabled(true);
		// Both views share this private cache directory.
		String appCacheDir=getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		web.getSettings().setAllowFileAccess(true);
		web.getSettings().setAppCachePath(appCacheDir);
		// Each view gets its own webjs instance, and both expose the same methods under the name
		// zy.
		web.addJavascriptInterface(new webjs(), "zy");
		web.getSettings().setAppCacheEnabled(true);
		web.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Direct image addresses get zoom controls and overview mode, so a large picture first
		// fits the screen and can then be enlarged.
		if(http.indexOf(".jpg")>=0 || http.indexOf(".png")>=0)
		{
			web.getSettings().setSupportZoom(true);
			web.getSettings().setUseWideViewPort(true);
			web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			web.getSettings().setLoadWithOverviewMode(true);
			web.getSettings().setBuiltInZoomControls(true);
		}
		web.setBackgroundColor(Color.TRANSPARENT);
		web.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				view.loadUrl(url);
				return true;
			}
		});	
		
		web2= (WebView) findViewById(R.id.web2);
		web2.setBackgroundColor(Color.WHITE);
		web2.getSettings().setJavaScriptEnabled(true);
		web2.getSettings().setDomStorageEnabled(true);
		web2.getSettings().setAllowFileAccess(true);
		web2.getSettings().setAppCachePath(appCacheDir);
		web2.addJavascriptInterface(new webjs(), "zy");
		web2.getSettings().setAppCacheEnabled(true);
		web2.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		web2.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		web2.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				view.loadUrl(url);
				return true;
			}
		});	
		refreshLayout=(SwipeRefreshLayout)findViewById(R.id.lx_l);
		// A swipe reloads only web2 and clears the spinner at once, without waiting for the page
		// to finish.
		refreshLayout.setOnRefreshListener(new OnRefreshListener(){@Override public void onRefresh() 
		{
			web2.reload();
			refreshLayout.setRefreshing(false);
		}});
		ConnectivityManager cManager=(ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info=cManager.getActiveNetworkInfo();
		// With no network nothing is loaded and only a toast appears; message 18 repeats the same
		// choice of view later.
		if(info!=null&&info.isAvailable())
		{
			// answer pages use the pull-to-refresh view
			if(http.indexOf("ans_hd")>=0 || http.indexOf("ans_zw")>=0)
			{
				web.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.VISIBLE);
				web2.loadUrl(http);
			}
			else	
				web.loadUrl(http);
		}
		else
		{
			Toast t=Toast.makeText(this, "网络未连接……", Toast.LENGTH_SHORT);
			t.show();
		}
	}
	protected View.OnClickListener clickListener=new View.OnClickListener()
	{	
		@Override
		public void onClick(View v) 
		{
			// The cases match the ids 1 and 2 that Create_btn gives the menu items.
			switch(v.getId())
			{
				case 1:
					// mkdir creates only the last directory level, so the parent of
					// Session.Root_Url must already exist.
					dirFile =new File(Session.Root_Url);
					if(!dirFile.exists())
						dirFile .mkdir();
					// The camera writes its picture to uri and answers with request code 2, after
					// which the file is read back from tmp_url.
					Intent intent0 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent0.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent0,2); 
					Closs_gc2();
					break;
				case 2:
					// Picker for any MIME type; the result arrives as request code 3 with the
					// content Uri in data.
					Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
					intent1.setType("*/*");
					intent1.addCategory(Intent.CATEGORY_OPENABLE);
					startActivityForResult(intent1, 3);
					Closs_gc2();
					break;
					
			}
			
		}
		
	};
	
	protected void Create_btn()
	{
		View item1=Read_XML(R.layout.menu_gc_layout);
		item1.setId(1);
		((TextView)item1.findViewById(R.id.menu_gc_item_txt)).setText("拍照");
		item1.setOnClickListener(clickListener);
		Add_btn(item1);

		View item2=Read_XML(R.layout.menu_gc_layout);
		item2.setId(2);
		((TextView)item2.findViewById(R.id.menu_gc_item_txt)).setText("选择本地照片");
		item2.setOnClickListener(clickListener);
		Add_btn(item2);	
	}
	private class webjs
	{
		@JavascriptInterface
		public void alert(String txt)
		{
			Toast.makeText(web_layout2.this, txt, Toast.LENGTH_SHORT).show();
		}
		@JavascriptInterface
		public void finish_l()
		{
			// Same rule as black: RESULT_OK is reported only after setsx was called.
			if(shouldReturnResult)
				setResult(RESULT_OK);
			finish();
		}
		@JavascriptInterface
		public void uppic_jh(String m)
		{
			// The four uppic methods differ only in uptag. In sub_jh it selects the endpoint; in
			// the handler, tags 1 to 3 call addpic with id and mainimg, and tag 4 calls it with
			// c_url.
			uptag="1";
			tmp_url=Session.Root_Url+"tmp.jpg";
			File file = new File(tmp_url);
			uri = Uri.fromFile(file);
			jid=m;
			handler.sendMessage(handler.obtainMessage(38));
		}
		@JavascriptInterface
		public void uppic_ht(String m)
		{
			uptag="2";
			tmp_url=Session.Root_Url+"tmp.jpg";
			File file = new File(tmp_url);
			uri = Uri.fromFile(file);
			jid=m;
			handler.sendMessage(handler.obtainMessage(38));
		}
		@JavascriptInterface
		public void uppic_ht_hf(String m)
		{
			uptag="3";
			tmp_url=Session.Root_Url+"tmp.jpg";
			File file = new File(tmp_url);
			uri = Uri.fromFile(file);
			jid=m;
			handler.sendMessage(handler.obtainMessage(38));
		}
		@JavascriptInterface
		public void uppic_jh_fk(String m)
		{
			uptag="4";
			tmp_url=Session.Root_Url+"tmp.jpg";
			File file = new File(tmp_url);
			uri = Uri.fromFile(file);
			jid=m;
			handler.sendMessage(handler.obtainMessage(38));
		}
		@JavascriptInterface
		public void retok()
		{
			// Reports success whether or not setsx was called.
			setResult(RESULT_OK);
			finish();
		}
		@JavascriptInterface
		public void setsx()
		{
			shouldReturnResult=true;
		}
		@JavascriptInterface
		public void shauxin()
		{
			// Message 18 reloads http into whichever view matches the address.
			handler.sendMessage(handler.obtainMessage(18));
		}
		@JavascriptInterface
		public void go_to(String id,String tit)
		{
			Intent intent = new Intent();
			// id is appended to the server base as a path. Request 100 gives the reload-or-close
			// handling of onActivityResult; go_to opens web_layout, while go_to2 opens this class.
			intent.putExtra("http","http://app.example:8088/"+id);
			intent.putExtra("tit",tit);
			intent.setClass(web_layout2.this, web_layout.class);
			startActivityForResult(intent, 100); 
		}
		@JavascriptInterface
		public void go_to2(String id,String tit)
		{
			Intent intent = new Intent();
			intent.putExtra("http","http://app.example:8088/"+id);
			intent.putExtra("tit",tit);
			intent.setClass(web_layout2.this, web_layout2.class);
			startActivityForResult(intent, 100); 
		}
		@JavascriptInterface
		public void go_pic(String http,String pic_im,String id,String tit)
		{
			// Kept so that a successful return from request 101 calls delete_pic in the page with
			// this same id.
			pid=id;
			Intent intent = new Intent();
			intent.putExtra("http","http://app.example:8088/"+http);
			intent.putExtra("url",pic_im);
			intent.putExtra("pid",pid);
			intent.putExtra("tit",tit);
			intent.setClass(web_layout2.this, web_layout_pic.class);
			startActivityForResult(intent, 101); 
		}
		@JavascriptInterface
		public void tologin()
		{
			handler.sendMessage(handler.obtainMessage(40));
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{   	
	    if (requestCode == 100 && resultCode==RESULT_OK)
	    {
	    	// If the user is still logged out after a successful child page, this screen clears
	    	// web and closes with RESULT_OK instead of reloading.
	    	if("0".equals(Session.tel)||Session.tel==null)
			{
				setResult(RESULT_OK);
				web.loadUrl("");
				finish();
			}
			else
				web.reload();
	    }
	    else if (requestCode == 101 && resultCode==RESULT_OK)
	        web.loadUrl("javascript:delete_pic('"+pid+"')");
	    else if (requestCode == 2)
	    {
	    	// The camera wrote the file itself, so it is decoded from tmp_url; a failed decode
	    	// gives null, which picys reports as a read failure.
	    	if(resultCode==RESULT_OK && !uploadStarted) 
	    	{
				Bitmap bit=BitmapFactory.decodeFile(tmp_url);
				picys(bit);
	        }
	    }
	    else if (requestCode == 3) 
	    {
	    	if(resultCode==RESULT_OK)
	    	{
	    		 try 
	    		 {
	    			// A null data Intent throws here and ends in the catch toast.
	    			Uri originalUri = data.getData();
	    	        ContentResolver resolver = getContentResolver();
					Bitmap bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);
					// The full picture goes to saveScalePhoto at tmp_url first; picys then writes
					// its scaled copy to the same path.
					saveScalePhoto(bm,tmp_url);
	    	        if(!uploadStarted)
	    	        	picys(bm);
				} 
	    	    catch (Exception e) 
	    	    {
					e.printStackTrace();
					Log.e("图片选择出错",e.toString());
					Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
				}
	    	     
	    	    }
	    }
	}
	// scales the picture down to at most 400px wide, saves it and starts the upload
	private void picys(Bitmap b)
	{
		if(b==null)
		{
			Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		int w=b.getWidth();
		int h=b.getHeight();
		// Example: a 1000x750 picture gives bl=0.4 and becomes 400x300. A width of 400 or less
		// keeps bl=1, so pictures are never enlarged, and using one factor on both axes keeps the
		// aspect ratio.
		float bl=1;
		if(w>400)
			bl=(float) (400.0/w);
	    Matrix matrix = new Matrix();  
	    matrix.postScale(bl,bl);
	    Bitmap newIcon=Bitmap.createBitmap(b, 0, 0, w, h, matrix, true);
	    saveScalePhoto( newIcon,tmp_url);
	    // Both bitmaps are recycled after saving, including the caller's b, so neither may be used
	    // after this point.
	    if(b != null && !b.isRecycled())
	    	b.recycle();
	    if(newIcon != null && !newIcon.isRecycled())
	    	newIcon.recycle();
	    Open_Wint();
		// Every outcome of the upload comes back as a handler message, which also closes the wait
		// state.
		new sub_jh().start();
	}
	private class sub_jh extends Thread 
	{
		@Override 
		public void run() 
		{ 
			ConnectivityManager cManager=(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo info=cManager.getActiveNetworkInfo();
			if(info!=null&&info.isAvailable()) 
			{
				// jid is sent twice, under jid and c_pid, together with tel.
				Map<String,String> map = new HashMap<String, String>();
				map.put("jid", jid);
				map.put("c_pid", jid);
				map.put("tel", Session.tel);
				WebTool wt=new WebTool();
	            try
	            {	 
	            	File file = new File(tmp_url);
	            	String sr2=null;
	            	if("1".equals(uptag))
	            		sr2=wt.inputStream2String(wt.doPostUploadFile2 ("http://app.example:8088/school2/inf_upjhpic.jsp", "file", file, map,null,null,null));
	            	else if("2".equals(uptag))
	            		sr2=wt.inputStream2String(wt.doPostUploadFile2 ("http://app.example:8088/school2/inf_uphtpic.jsp", "file", file, map,null,null,null));
	            	else if("3".equals(uptag))
		            	sr2=wt.inputStream2String(wt.doPostUploadFile2 ("http://app.example:8088/school2/inf_uphtpic2.jsp", "file", file, map,null,null,null));
	            	else if("4".equals(uptag))
		            	sr2=wt.inputStream2String(wt.doPostUploadFile2 ("http://app.example:8088/i/fkpl_url.jsp", "file", file, map,null,null,null));
	            	json=new Json_bean(sr2);
	            	// A response field r of "0" means success and triggers message 200; any other
	            	// value becomes toast text through message 1.
	            	if("0".equals(json.getString("r")))
		            	handler.sendMessage(handler.obtainMessage(200));
	            	else
		            	handler.sendMessage(handler.obtainMessage(1, json.getString("r")));
	    		}
	            catch(Exception e)
	    		{
	    			Log.e("e", e.toString());
	    			// Any network or parsing failure ends in the same generic toast.
	    			handler.sendMessage(handler.obtainMessage(1, "读取信息失败，请检查网络"));
	    		}
	    	}
			else
			{
			    handler.sendMessage(handler.obtainMessage(1, "网络未连接"));
			}
		}
	}
	protected class web_th extends Thread 
	{ 
		@Override 
		public void run() 
		{ 
        	// A 200 status from the probe page triggers the normal load through message 18; any
        	// other code shows the load-failed toast.
        	if(Url_jc.getStatusCode("http://app.example:8088//school/kb.jsp")==200)
        	{
        		handler.sendMessage(handler.obtainMessage(18));
			}
        	else
        		handler.sendMessage(handler.obtainMessage(28));
	    }
	}
	// message codes: 1 toast text, 18 reload, 28 load failed, 38 open picture menu, 40 ask to log in, 200 picture uploaded
	private static class web_layout2_hh extends Handler
    {
	    /**
	     * With a weak reference, a queued message does not keep a closed activity alive; if the
	     * activity is gone, the null check drops the message.
	     */
	    private final WeakReference<web_layout2> activityRef;

	    public web_layout2_hh(web_layout2 activity)
	    {
		    super();
		    activityRef = new WeakReference<web_layout2>(activity);
		}
	    @Override
	    public void handleMessage(Message msg)
	    {
	        web_layout2 ka = activityRef.get();
	        if(ka != null)
	        {
	        	int tag=msg.what;
	        	// obj is a String only for message 1; for the other codes it is null, and casting
	        	// null is harmless.
	        	String txt=(String)msg.obj;
	        	// Runs for every message code, so the Open_Wint call made in picys is matched
	        	// whatever the upload outcome.
	        	ka.Closs_Wint();
	        	if(tag==1)
	        		Toast.makeText(ka, txt, Toast.LENGTH_SHORT).show();
	        	else if(tag==28)
	        		Toast.makeText(ka, "加载失败……", Toast.LENGTH_SHORT).show();
	        	else if(tag==18)
	           		{
	        			if(ka.http.indexOf("ans_hd")>=0 || ka.http.indexOf("ans_zw")>=0)
	        			{
	        				ka.web.setVisibility(View.GONE);
	        				ka.refreshLayout.setVisibility(View.VISIBLE);
	        				ka.web2.loadUrl(ka.http);
	        			}
	        			else	
	        				ka.web.loadUrl(ka.http);
	        		}
	        	else if(tag==40)
		           {
			           TextView v=new TextView(ka);
			     	   v.setText("您还未登录，无法进行该操作，请问要登录吗？");
			    	   v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			     	   v.setGravity(Gravity.CENTER);
			     	   v.setTextSize(16);
			    	   v.setTextColor(0xFF878787);
			    	   TextPaint tp = v.getPaint();
				       tp.setFakeBoldText(true);
			     	   ka.Open_dhk(v,"确定","取消");
			     	   // tag "login" tells dhk_l_onc that this dialog is the login prompt.
			     	   ka.tag="login";
		           }
	        	else if(tag==38)
	        		ka.Open_gc2();
	           	else if(tag==200)
				{
	           		// answer pages are shown in web2
	           		WebView w=ka.refreshLayout.getVisibility()==View.VISIBLE?ka.web2:ka.web;
	           		if("1".equals(ka.uptag) || "2".equals(ka.uptag)||("3".equals(ka.uptag)))
	           			w.loadUrl("javascript:addpic('"+ka.json.getString("id")+"','"+ka.json.getString("mainimg")+"');");
		           	else
			  		    w.loadUrl("javascript:addpic('"+ka.json.getString("c_url")+"');");
				}
		    }
	    }
    }
	@Override
	protected void black()
	{
		// Same result rule as finish_l before the inherited back handling runs.
		if(shouldReturnResult)
			setResult(RESULT_OK);
		super.black();
	}
	@Override
	protected void dhk_l_onc()
	{
		// Only message 40 sets tag to "login"; then the left button clears web and closes with
		// RESULT_OK so the caller can handle login.
		if("login".equals(tag))
		{
			setResult(RESULT_OK);
			web.loadUrl("");
			finish();
		}
	}
	@Override
	protected void dhk_r_onc()
	{
		// The right button only closes the dialog and leaves the page as it is.
		Close_dhk();
	}
}
