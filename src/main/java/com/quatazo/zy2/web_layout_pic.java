/*
 * Shows a picture page in a WebView and lets the user delete that picture after confirming.
 * init_gb reads the title, page address, pid and post path from the intent, then init sets up the
 * WebView and, if a network is active, starts web_th to check that the page address answers 200.
 * Worker threads report back only through web_layout_pic_hh messages. PAGE_FOUND loads the page
 * and adds a delete button with a confirm dialog. Confirming starts sub_th, which posts pid and
 * the session phone number. A reply of "0" finishes with RESULT_OK, and any other reply or failure
 * shows a toast.
 */
package com.quatazo.zy2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatazo.bean.Json_bean;
import com.quatazo.session.Session;
import com.quatazo.ui.Wc_Activity;
import com.quatazo.web.Url_jc;
import com.quatazo.web.WebTool;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class web_layout_pic extends Wc_Activity {

	private web_layout_pic_hh webhh;

	private WebView web;
	private String url,http;

	@Override
	protected void init_gb() {
		String tit=(String) getIntent().getSerializableExtra("tit");
		Set_tit_txt(tit);
		Set_Main_info(R.layout.web);
		http = (String) getIntent().getSerializableExtra("http");
		// pid is stored here, before init, because sub_th sends it much later when deletion is
		// confirmed.
		pid = (String) getIntent().getSerializableExtra("pid");
		url = (String) getIntent().getSerializableExtra("url");
		init();
	}

	private void init(){
		webhh = new web_layout_pic_hh(this);
		web = (WebView) findViewById(R.id.web_web);
		web.setBackgroundColor(Color.WHITE);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setDomStorageEnabled(true);
		String appCacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		web.getSettings().setAllowFileAccess(false);
		web.getSettings().setAppCachePath(appCacheDir);
		// Page scripts can call zy.alert(text) to show text as a short toast.
		web.addJavascriptInterface(new webjs(), "zy");
		web.getSettings().setAppCacheEnabled(true);
		web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		//设置网页可以缩放
		web.getSettings().setSupportZoom(true);
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		web.getSettings().setLoadWithOverviewMode(true);
		web.getSettings().setBuiltInZoomControls(true);
		// This overrides the white background set above, so the view ends up transparent.
		web.setBackgroundColor(Color.TRANSPARENT);

		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only http and https links load in this WebView. Any other scheme, or a null url,
				// is swallowed because true is returned in every case.
				String scheme = url == null ? null : Uri.parse(url).getScheme();
				if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
					view.loadUrl(url);
				}

				return true;
			}
		});

		ConnectivityManager cManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// With no active network, no thread starts, so the page never loads and the delete button
		// is never added.
		if (info != null && info.isAvailable()) {
			Open_Wint();
			new web_th().start();
		} else {
			Toast t = Toast.makeText(this, "网络未连接……", Toast.LENGTH_SHORT);
			t.show();
		}
	}

	private class webjs{
		@JavascriptInterface
		public void alert(String message){
			Toast.makeText(web_layout_pic.this , message , Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void dhk_l_onc() {
		Open_Wint();
		// The left dialog button is the "确定" confirm label passed to Open_dhk, so this path
		// performs the deletion.
		new sub_th().start();
		Close_dhk();
	}

	@Override
	protected void dhk_r_onc() {
		Close_dhk();
	}

	private Json_bean json;
	private String pid;
	private class sub_th extends Thread {

		@Override
		public void run() {
			ConnectivityManager cManager = (ConnectivityManager) web_layout_pic.this.getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo info = cManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("pid", pid);
				params.put("tel", Session.tel);
				WebTool wt = new WebTool();
				try {
					String re = wt.inputStream2String(wt.doPost("http://app.example:8088/" + url, params, null));
					json = new Json_bean(re);
					// The "r" field decides the outcome: r="0" sends DELETED, while r="busy" shows
					// "busy" as a toast through what 1.
					if("0".equals(json.getString("r")))
						webhh.sendMessage(webhh.obtainMessage(web_layout_pic_hh.DELETED));
					else
						webhh.sendMessage(webhh.obtainMessage(1, json.getString("r")));

				} catch (Exception e) {
					Log.e("e", e.toString());
					webhh.sendMessage(webhh.obtainMessage(1, "读取信息失败，请检查网络"));
				}

			} else {
				webhh.sendMessage(webhh.obtainMessage(1, "网络未连接"));
			}
		}
	}

	protected class web_th extends Thread {

		@Override
		public void run() {

			// Runs off the UI thread. Any status other than exactly 200, including a redirect,
			// counts as a load failure.
			if (Url_jc.getStatusCode(http) == 200) {

				webhh.sendMessage(webhh.obtainMessage(web_layout_pic_hh.PAGE_FOUND));
			} else {
				webhh.sendMessage(webhh.obtainMessage(1, "加载失败"));
			}
		}
	}

	static class web_layout_pic_hh extends Handler {
		public static final int DELETED = 200;
		public static final int PAGE_FOUND = 18;
		/**
		 * A weak reference lets the activity be collected while a thread still holds the handler.
		 * Messages arriving after that are ignored.
		 */
		private final WeakReference<web_layout_pic> lp_list;

		public web_layout_pic_hh(web_layout_pic k) {
			lp_list = new WeakReference<web_layout_pic>(k);
		}

		@Override
		public void handleMessage(Message msg) {
			final web_layout_pic ka = lp_list.get();
			if (ka != null) {
				int tag = msg.what;
				String txt=(String) msg.obj;
				// The waiting indicator is closed for every message before branching, so unknown
				// codes still dismiss it.
				ka.Closs_Wint();
				// What 1 carries the toast text in obj; the other codes must differ from it.
				if (tag ==1) {
					Toast t = Toast.makeText(ka, txt, Toast.LENGTH_SHORT);
					t.show();
				}else if (tag == PAGE_FOUND) {
					ka.web.loadUrl(ka.http);
					ka.Set_RB(R.drawable.del_ico, new View.OnClickListener() {
						@Override
						public void onClick(View vv) {
							TextView v = new TextView(vv.getContext());
							v.setText("确定要删除这张照片吗？");
							v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							v.setGravity(Gravity.CENTER);
							v.setTextSize(16);
							ka.Open_dhk(v,"确定","取消");
						}
					});
				}else if (tag == DELETED) {
					// RESULT_OK signals to the starting activity that the picture was deleted.
					ka.setResult(Activity.RESULT_OK);
					ka.finish();
				}
			}
		}
	}
}
