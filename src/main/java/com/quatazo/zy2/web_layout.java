/*
 * Shows a server page named by the intent's "http" extra in one of two WebViews and gives its
 * pages a JavaScript bridge named "zy" for opening further screens, returning results, recording
 * audio and requesting photos. The photo and audio flows share fields: a bridge call sets aid,
 * tag2, tmp_url and the mode flags, then onActivityResult or lyend prepares the file at tmp_url
 * and starts an upload thread. Upload threads and bridge calls report through web_layout_hh, which
 * runs on the thread that created it in init_gb and calls page functions such as addwt with the
 * server's "mainimg" value. Fullscreen video works by swapping the WebView for the player's view
 * inside the same parent and swapping back on hide or back.
 */
package com.quatazo.zy2;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatazo.bean.Json_bean;
import com.quatazo.db.ly_db;
import com.quatazo.session.Session;
import com.quatazo.ui.Wc_Activity;
import com.quatazo.web.Url_jc;
import com.quatazo.web.WebTool;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class web_layout extends Wc_Activity {

	/**
	 * State shared by bridge calls, result callbacks and upload threads: aid and tag2 come from
	 * the page, and tmp_url is the one local file that the recorder, camera, scaling, cropping and
	 * upload threads all read or write.
	 */
	private String http, aid, tag2, tmp_url;
	/**
	 * Whole seconds from integer division in lyend, e.g. 4700 ms gives 4; it is sent as "vl" and
	 * passed to the page's addwt call.
	 */
	private int durationSeconds;
	/**
	 * File Uri of tmp_url, set by the oppic calls; the camera and the cropper both write to it, so
	 * their output lands in the file that gets uploaded.
	 */
	private Uri uri;
	private File dirFile;
	private WebView web, web2;
	/**
	 * Last upload reply, written by an upload thread before it posts 200 or 201, and read by the
	 * handler for those codes to get "mainimg".
	 */
	private Json_bean json;
	protected MediaRecorder mRecorder;
	protected MediaPlayer mPlayer;
	private ly_db db;
	/**
	 * isTwMode picks the upload endpoint: true uses inf_upanszy with a "tag" field (sub_tw,
	 * sub_tw2), false uses inf_upanszw with tag2 and tag3 (sub_tw3, sub_tw4); isCropMode sends
	 * photos through clipPhoto and upface_th instead.
	 */
	private boolean isTwMode, isFullscreen = false, isCropMode = false;
	private SwipeRefreshLayout refreshLayout;
	private web_layout_hh messageHandler;

	/**
	 * Both are non-null only while a fullscreen custom view is shown; onHideCustomView and tcqp
	 * clear them.
	 */
	private WebChromeClient.CustomViewCallback myCallback = null;
	private View myView = null;
	private WebChromeClient mChromeClient;

	// 返回时是否通知上一页刷新
	private boolean needsResultOk = false;

	// 拍照 / 选择本地照片 按钮事件
	protected View.OnClickListener _onc = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ids 1 and 2 are set on the two menu entries in Create_btn. The camera writes its
			// full-size picture to uri, and onActivityResult takes it under request code 2.
			switch (v.getId()) {
			case 1:
				dirFile = new File(Session.Root_Url);
				if (!dirFile.exists()) {
					dirFile.mkdir();
				}
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, 2);
				Closs_gc2();
				break;
			case 2:
				// Any MIME type is allowed here; a pick that cannot be read as a bitmap ends in
				// the "读取图片失败" toast under request code 3.
				Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
				getAlbum.setType("*/*");
				getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(getAlbum, 3);
				Closs_gc2();
				break;
			}
		}
	};

	@Override
	protected void init_gb() {
		// Only web gets this client, so only web can enter fullscreen video.
		mChromeClient = new WebChromeClient() {
			@Override
			public void onShowCustomView(View view,
					WebChromeClient.CustomViewCallback callback) {
				isFullscreen = true;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				// A callback still pending from an earlier show is dismissed and this request
				// returns without attaching the new view.
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
					return;
				}
				ViewGroup parent = (ViewGroup) web.getParent();
				view.setLayoutParams(new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

				myView = view;
				myView.setLayoutParams(new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				// web is swapped out of its own parent; onHideCustomView and tcqp undo this by
				// removing myView from its parent and adding web back, so web must stay a direct
				// child of that parent.
				parent.removeView(web);
				parent.addView(view);
				myView.setLayoutParams(new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				parent.setBackgroundColor(Color.BLACK);
				myCallback = callback;
				mChromeClient = this;
				Hidden_top();
			}

			@Override
			public void onHideCustomView() {
				try {
					if (myView != null) {
						isFullscreen = false;
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						if (myCallback != null) {
							myCallback.onCustomViewHidden();
							myCallback = null;
						}
						ViewGroup parent = (ViewGroup) myView.getParent();
						parent.removeView(myView);
						parent.addView(web);
						myView = null;
						Open_top();
					} else {
						Log.e("没东西", "");
					}
				} catch (Exception e) {
					Log.e("有问题哦", e.toString());
					e.printStackTrace();
				}
			}
		};

		// http must be present: every indexOf check below would throw on null.
		String tit = (String) getIntent().getSerializableExtra("tit");
		Set_tit_txt(tit);
		Set_Main_info(R.layout.web);

		db = new ly_db(this);
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioManager.setSpeakerphoneOn(true);
		// intent 传送的数据
		http = (String) getIntent().getSerializableExtra("http");
		Session.tmpurl = http;
		Session.tmptit = tit;
		Session.tmpurlx = "1";
		// 创建 拍照/选图 按钮
		Create_btn();

		// Created before the WebViews are set up because every bridge call and upload thread posts
		// to it.
		messageHandler = new web_layout_hh(this);

		// web内容
		web = (WebView) findViewById(R.id.web_web);
		web.setBackgroundColor(Color.WHITE);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setDomStorageEnabled(true);
		String cacheDirPath = getApplicationContext().getDir("cache",
				Context.MODE_PRIVATE).getPath();
		web.getSettings().setAllowFileAccess(true);
		web.getSettings().setAppCachePath(cacheDirPath);
		// Each WebView gets its own webjs, but all instances read and write the same activity
		// fields.
		web.addJavascriptInterface(new webjs(), "zy");
		web.getSettings().setAppCacheEnabled(true);
		web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// 图片放大处理
		if (http.indexOf(".jpg") >= 0 || http.indexOf(".png") >= 0) {
			web.getSettings().setSupportZoom(true);
			web.getSettings().setUseWideViewPort(true);
			web.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			web.getSettings().setLoadWithOverviewMode(true);
			web.getSettings().setBuiltInZoomControls(true);
		}

		// 对应地址隐藏顶部栏
		if (http.indexOf("create_zy.jsp") >= 0
				|| http.indexOf("create_zy_dcb.jsp") >= 0
				|| http.indexOf("x_look_zy.jsp") >= 0
				|| http.indexOf("my_dcb_info.jsp") >= 0
				|| http.indexOf("x_ctb_start.jsp") >= 0
				|| http.indexOf("l_my_dcb.jsp") >= 0 || http.indexOf("/my_dcb.jsp") >= 0) {
			Hidden_top();
		}

		// 判对应地址显示提现按钮
		else if (http.indexOf("ls_sycx.jsp") >= 0) {
			// The withdrawal page opens with request 100, so returning RESULT_OK makes
			// onActivityResult reload this page or close it.
			Set_RB(R.drawable.tx, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 打开提现页面
					Intent intent = new Intent();
					intent.putExtra("http", "http://app.example:8088//school/ls_tx.jsp?tel="
							+ Session.tel + "&dev=a");
					intent.putExtra("tit", "提现");
					intent.setClass(web_layout.this, web_layout.class);
					startActivityForResult(intent, 100);
				}
			});
		}

		// Overrides the white set above.
		web.setBackgroundColor(Color.TRANSPARENT);
		// 链接在当前webView中打开
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				openLink(view, url);
				return true;
			}
		});
		web.setWebChromeClient(mChromeClient);

		// web内容
		web2 = (WebView) findViewById(R.id.web2);
		web2.setBackgroundColor(Color.WHITE);
		web2.getSettings().setJavaScriptEnabled(true);
		web2.getSettings().setDomStorageEnabled(true);
		web2.getSettings().setAllowFileAccess(true);
		web2.getSettings().setAppCachePath(cacheDirPath);
		web2.addJavascriptInterface(new webjs(), "zy");
		web2.getSettings().setAppCacheEnabled(true);
		web2.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		web2.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 链接在当前webView中打开
		web2.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				openLink(view, url);
				return true;
			}
		});

		// 刷新组件
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.lx_l);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				web2.reload();
				// Cleared right after reload is requested, so the spinner hides without waiting
				// for the page to finish.
				refreshLayout.setRefreshing(false);
			}
		});

		// 加载内容
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if (info == null || !info.isAvailable()) {
			Toast t = Toast.makeText(this, "网络未连接……", Toast.LENGTH_SHORT);
			t.show();
		} else {
			if (http.indexOf("ans_hd") >= 0 || http.indexOf("ans_zw") >= 0) {
				web.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.VISIBLE);
				web2.loadUrl(http);
			} else {
				web.loadUrl(http);
			}
		}
	}

	/** 本站地址在当前webView中打开，其他地址交给系统打开 */
	private void openLink(WebView view, String url) {
		// Stays in the WebView only when scheme, host and port all equal the base. getPort is -1
		// when no port is written, so the same host without the explicit port goes to an outside
		// app, and a URL with no scheme gives a null scheme, fails equalsIgnoreCase and also goes
		// out.
		Uri target = Uri.parse(url);
		Uri base = Uri.parse("http://app.example:8088/");
		if (base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getPort() == target.getPort()) {
			view.loadUrl(url);
		} else {
			try {
				// With no app able to view the address the exception is logged and nothing
				// happens.
				startActivity(new Intent(Intent.ACTION_VIEW, target));
			} catch (Exception e) {
				Log.e("e", e.toString());
			}
		}
	}

	/**
	 * Back-key path out of fullscreen; it undoes onShowCustomView the same way onHideCustomView
	 * does.
	 */
	private void tcqp() {
		try {
			if (myView != null) {
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
				}
				ViewGroup parent = (ViewGroup) myView.getParent();
				parent.removeView(myView);
				parent.addView(web);

				myView = null;
				Open_top();
				isFullscreen = false;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				Log.e("没东西", "");
			}
		} catch (Exception e) {
			Log.e("有问题哦", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Both entries come from the same layout; their ids 1 and 2 are what _onc switches on.
	 */
	protected void Create_btn() {
		View kjxb = Read_XML(R.layout.menu_gc_layout);
		kjxb.setId(1);
		TextView ctv = (TextView) kjxb.findViewById(R.id.menu_gc_item_txt);
		ctv.setText("拍照");
		kjxb.setOnClickListener(_onc);
		Add_btn(kjxb);

		kjxb = Read_XML(R.layout.menu_gc_layout);
		kjxb.setId(2);
		ctv = (TextView) kjxb.findViewById(R.id.menu_gc_item_txt);
		ctv.setText("选择本地照片");
		kjxb.setOnClickListener(_onc);
		Add_btn(kjxb);
	}

	@Override
	protected void black() {
		if (isFullscreen) {
			tcqp();
		} else {
			if(needsResultOk){
				setResult(RESULT_OK);
			}

			if (mRecorder != null) {
				Log.e("xx", "xmRecorder");
				// stop throws when nothing was captured; catching it keeps back working, and the
				// recorder is dropped either way.
				try {
					mRecorder.setOnErrorListener(null);
					mRecorder.stop();
					mRecorder.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mRecorder = null;
			}

			// On create_zy_ck.jsp in web2 the page's black_zyc function handles back and the
			// activity stays open.
			if (web2.getUrl() != null && web2.getUrl().indexOf("create_zy_ck.jsp") >= 0) {
				web2.loadUrl("javascript:black_zyc();");
			} else {
				web.loadUrl("");
				super.black();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 回调内容
		if (requestCode == 100 && resultCode == RESULT_OK) {
			if (Session.tel == null || "0".equals(Session.tel)) {
				setResult(RESULT_OK);
				web.loadUrl("");
				finish();
			} else {
				web.reload();
			}
		}
		// 拍照回调
		else if (requestCode == 2 && resultCode == RESULT_OK) {
			// The camera has written the full-size picture to tmp_url through uri.
			if (isCropMode) {
				clipPhoto();
			} else {
				// decodeFile returns null for a missing or unreadable file, which picys turns into
				// a toast.
				Bitmap b = BitmapFactory.decodeFile(tmp_url);
				picys(b);
			}
		}
		// 照片选择回调
		else if (requestCode == 3 && resultCode == RESULT_OK) {
			try {
				// The picked image is first saved to tmp_url so the cropper can read it from
				// there; without crop, picys scales and overwrites it.
				Uri originalUri = data.getData();
				ContentResolver resolver = getContentResolver();
				Bitmap bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);
				saveScalePhoto(bm, tmp_url);
				if (isCropMode) {
					clipPhoto();
				} else {
					picys(bm);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("图片选择出错", e.toString());
				Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
			}
		}
		// 裁图
		else if (requestCode == 4 && resultCode == RESULT_OK) {
			Open_Wint();
			new upface_th().start();
		} else if (requestCode == 740 && resultCode == RESULT_OK) {
			// Request 740 comes from go_to_chdc; the child returns id and tag through chdcok and
			// both go to the page's setdc function.
			String id = (String) data.getSerializableExtra("id");
			String tag = (String) data.getSerializableExtra("tag");
			web.loadUrl("javascript:setdc(\"" + id + "\",\"" + tag
					+ "\")");
		}
	}

	/**
	 * Caps width at 400 and keeps the aspect: 1200x900 gives bl 0.3333 and 400x300; a width of 400
	 * or less keeps scale 1. The result overwrites tmp_url, both bitmaps are freed, and the upload
	 * thread is chosen by isTwMode.
	 */
	private void picys(Bitmap b) {
		if (b == null) {
			Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// 缩放
		float bl = 1f;
		int w = b.getWidth();
		int h = b.getHeight();
		if (w > 400) {
			bl = (float) (400.0 / w);
		}

		Matrix matrix = new Matrix();
		matrix.postScale(bl, bl); // 长和宽放大缩小的比例
		// With scale 1 createBitmap can return the source bitmap itself, which is why each recycle
		// below checks isRecycled first.
		Bitmap newIcon = Bitmap.createBitmap(b, 0, 0, w, h, matrix, true);
		saveScalePhoto(newIcon, tmp_url);

		if (b != null && !b.isRecycled()) {
			b.recycle();
		}
		if (newIcon != null && !newIcon.isRecycled()) {
			newIcon.recycle();
		}

		// Every message web_layout_hh handles calls Closs_Wint first, so the upload thread's reply
		// ends this wait state.
		Open_Wint();
		if (isTwMode) {
			new sub_tw().start();
		} else {
			new sub_tw4().start();
		}
	}

	/**
	 * 调用拍照中的裁剪功能剪图片
	 */
	private void clipPhoto() {
		// Asks the system cropper for a 75:26 region scaled to 750x260, reading tmp_url and
		// writing back through uri; the result arrives as request code 4.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(tmp_url)), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 75);
		intent.putExtra("aspectY", 26);
		intent.putExtra("outputX", 750);
		intent.putExtra("outputY", 260);
		intent.putExtra("output", uri);
		startActivityForResult(intent, 4);
	}

	@Override
	protected void dhk_l_onc() {
		// 确认去登录
		if ("login".equals(tag)) {
			setResult(RESULT_OK);
			web.loadUrl("");
			finish();
		}
	}

	@Override
	protected void dhk_r_onc() {
		Close_dhk();
	}

	/**
	 * Uploads a photo to inf_upanszy with tag "3". A reply r of "0" posts 200; any other r is
	 * shown as toast text; an exception posts a network-failure toast.
	 */
	private class sub_tw extends Thread {
		@Override
		public void run() {
			ConnectivityManager cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo info = cManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				WebTool wt = new WebTool();

				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("aid", aid);
					params.put("tel", Session.tel);
					params.put("tag", "3");
					params.put("dev", "a");

					File f1 = new File(tmp_url);
					String re = wt.inputStream2String(wt.doPostUploadFile2(
							"http://app.example:8088/school/inf_upanszy_file.jsp", "file", f1, params, null,
							null, null));
					json = new Json_bean(re);
					if ("0".equals(json.getString("r"))) {
						messageHandler.sendMessage(messageHandler.obtainMessage(200));
					} else {
						messageHandler.sendMessage(messageHandler.obtainMessage(1,
								json.getString("r")));
					}
				} catch (Exception e) {
					Log.e("e", e.toString());
					messageHandler.sendMessage(messageHandler
							.obtainMessage(1, "读取信息失败，请检查网络"));
				}
			} else {
				messageHandler.sendMessage(messageHandler
						.obtainMessage(1, "网络未连接"));
			}
		}
	}

	/**
	 * Uploads a recording to inf_upanszy with tag "2" and its length as "vl"; success posts 201.
	 */
	private class sub_tw2 extends Thread {
		@Override
		public void run() {
			ConnectivityManager cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo info = cManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				WebTool wt = new WebTool();
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("aid", aid);
					params.put("tel", Session.tel);
					params.put("tag", "2");
					params.put("vl", durationSeconds + "");
					params.put("dev", "a");

					File f1 = new File(tmp_url);
					String re = wt.inputStream2String(wt.doPostUploadFile2(
							"http://app.example:8088/school/inf_upanszy_file.jsp", "file", f1, params, null,
							null, null));
					json = new Json_bean(re);
					if ("0".equals(json.getString("r"))) {
						messageHandler.sendMessage(messageHandler.obtainMessage(201));
					} else {
						messageHandler.sendMessage(messageHandler.obtainMessage(1,
								json.getString("r")));
					}
				} catch (Exception e) {
					Log.e("e", e.toString());
					messageHandler.sendMessage(messageHandler
							.obtainMessage(1, "读取信息失败，请检查网络"));
				}
			} else {
				messageHandler.sendMessage(messageHandler
						.obtainMessage(1, "网络未连接"));
			}
		}
	}

	/**
	 * Uploads a recording to inf_upanszw with tag2, tag3 "2" and "vl"; success posts 201.
	 */
	private class sub_tw3 extends Thread {
		@Override
		public void run() {
			ConnectivityManager cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo info = cManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				WebTool wt = new WebTool();
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("aid", aid);
					params.put("tel", Session.tel);
					params.put("tag2", tag2);
					params.put("tag3", "2");
					params.put("vl", durationSeconds + "");
					params.put("dev", "a");

					File f1 = new File(tmp_url);
					String re = wt.inputStream2String(wt.doPostUploadFile2(
							"http://app.example:8088/school/inf_upanszw_file.jsp", "file", f1, params, null,
							null, null));
					json = new Json_bean(re);
					if ("0".equals(json.getString("r"))) {
						messageHandler.sendMessage(messageHandler.obtainMessage(201));
					} else {
						messageHandler.sendMessage(messageHandler.obtainMessage(1,
								json.getString("r")));
					}
				} catch (Exception e) {
					Log.e("e", e.toString());
					messageHandler.sendMessage(messageHandler
							.obtainMessage(1, "读取信息失败，请检查网络"));
				}
			} else {
				messageHandler.sendMessage(messageHandler
						.obtainMessage(1, "网络未连接"));
			}
		}
	}

	/**
	 * Uploads a photo to inf_upanszw with tag2 and tag3 "3"; success posts 200.
	 */
	private class sub_tw4 extends Thread {
		@Override
		public void run() {
			ConnectivityManager cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo info = cManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				WebTool wt = new WebTool();
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("aid", aid);
					params.put("tel", Session.tel);
					params.put("tag2", tag2);
					params.put("tag3", "3");
					params.put("dev", "a");

					File f1 = new File(tmp_url);
					String re = wt.inputStream2String(wt
							.doPostUploadFile2("http://app.example:8088/school/inf_upanszw_file.jsp",
									"file", f1, params, null, null, null));
					json = new Json_bean(re);
					if ("0".equals(json.getString("r"))) {
						messageHandler
								.sendMessage(messageHandler.obtainMessage(200));
					} else {
						messageHandler
								.sendMessage(messageHandler.obtainMessage(1,
										json.getString("r")));
					}
				} catch (Exception e) {
					Log.e("e", e.toString());
					messageHandler
							.sendMessage(messageHandler.obtainMessage(1,
									"读取信息失败，请检查网络"));
				}
			} else {
				messageHandler.sendMessage(messageHandler
						.obtainMessage(1, "网络未连接"));
			}
		}
	}

	/** 上传裁剪后的头像 */
	private class upface_th extends Thread {
		@Override
		public void run() {
			ConnectivityManager cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo info = cManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				WebTool wt = new WebTool();
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("tel", Session.tel);
					params.put("dev", "a");

					File f1 = new File(tmp_url);
					String file_re = wt.inputStream2String(wt.doPostUploadFile2(
							"http://app.example:8088//school/inf_upface_ls.jsp", "file", f1, params, null,
							null, null));
					json = new Json_bean(file_re);
					if ("0".equals(json.getString("r"))) {
						messageHandler.sendMessage(messageHandler.obtainMessage(88,
								"修改成功"));
					} else {
						messageHandler.sendMessage(messageHandler.obtainMessage(1,
								json.getString("r")));
					}
				} catch (Exception e) {
					Log.e("e", e.toString());
					messageHandler.sendMessage(messageHandler
							.obtainMessage(1, "修改失败，请检查网络"));
				}
			} else {
				messageHandler.sendMessage(messageHandler
						.obtainMessage(1, "网络未连接"));
			}
		}
	}

	/**
	 * Bridge methods run on a WebView background thread, which is why login, chname and the photo
	 * calls post to messageHandler instead of touching views.
	 */
	private final class webjs {
		@JavascriptInterface
		public void end() {
		}

		@JavascriptInterface
		public void login(String tel, String name, String tag) {
			db.adduser(tel, tag, name);
			messageHandler.sendMessage(messageHandler.obtainMessage(39));
		}

		@JavascriptInterface
		public void go_to_cz(String url, String tit) {
			Intent intent = new Intent();
			intent.putExtra("http", "http://app.example:8088/" + url);
			intent.putExtra("tit", tit);
			intent.setClass(web_layout.this, web_cz.class);
			startActivityForResult(intent, 100);
		}

		@JavascriptInterface
		public void go_to(String url, String tit) {
			Intent intent = new Intent();
			intent.putExtra("http", "http://app.example:8088/" + url);
			intent.putExtra("tit", tit);
			intent.setClass(web_layout.this, web_layout.class);
			startActivityForResult(intent, 100);
		}

		@JavascriptInterface
		public void go_to_wk(String url, String tit) {
			Intent intent = new Intent();
			intent.putExtra("http", "http://app.example:8088/" + url);
			intent.putExtra("tit", tit);
			intent.setClass(web_layout.this, wk_web.class);
			startActivityForResult(intent, 100);
		}

		@JavascriptInterface
		public void go_to2(String url, String tit) {
			Intent intent = new Intent();
			intent.putExtra("http", "http://app.example:8088/" + url);
			intent.putExtra("tit", tit);
			intent.setClass(web_layout.this, web_layout2.class);
			startActivityForResult(intent, 100);
		}

		@JavascriptInterface
		public void setsx() {
			needsResultOk = true;
		}

		@JavascriptInterface
		public void go_to_chdc(String url, String tit) {
			Intent intent = new Intent();
			intent.putExtra("http", "http://app.example:8088/" + url);
			intent.putExtra("tit", tit);
			intent.setClass(web_layout.this, web_layout.class);
			startActivityForResult(intent, 740);
		}

		@JavascriptInterface
		public void chdcok(String id, String tag) {
			Intent intent = new Intent();
			intent.putExtra("id", id);
			intent.putExtra("tag", tag);
			setResult(RESULT_OK, intent);
			finish();
		}

		@JavascriptInterface
		public void finish_l() {
			if(needsResultOk){
				setResult(RESULT_OK);
			}
			finish();
		}

		@JavascriptInterface
		public void retok() {
			setResult(RESULT_OK);
			finish();
		}

		@JavascriptInterface
		public void alert(String message) {
			Toast.makeText(web_layout.this, message, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void log(String message) {
			Log.e("网页测试消息", message);
		}

		@JavascriptInterface
		public void chname(String name) {
			Session.name = name;
			messageHandler.sendMessage(messageHandler.obtainMessage(10));
		}

		@JavascriptInterface
		public void lystart(String id) {
			aid = id;
			isTwMode = true;
			tmp_url = Session.Root_Url + "tmp_jy.ogg";
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mRecorder.setOutputFile(tmp_url);
			try {
				mRecorder.prepare();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("录音错误", e.toString());
				messageHandler.sendMessage(messageHandler.obtainMessage(1, "录音失败"));
				mRecorder.release();
				mRecorder = null;
				return;
			}
			mRecorder.start();
		}

		@JavascriptInterface
		public void lystart2(String id, String t2) {
			aid = id;
			tag2 = t2;
			isTwMode = false;
			tmp_url = Session.Root_Url + "tmp_jy.ogg";
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mRecorder.setOutputFile(tmp_url);
			try {
				mRecorder.prepare();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("录音错误", e.toString());
				messageHandler.sendMessage(messageHandler.obtainMessage(1, "录音失败"));
				mRecorder.release();
				mRecorder = null;
				return;
			}
			mRecorder.start();
		}

		@JavascriptInterface
		public void lyover() {
			if (mRecorder == null) return;
			mRecorder.setOnErrorListener(null);
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}

		@JavascriptInterface
		public void lyend() {
			if (mRecorder == null) return;
			mRecorder.setOnErrorListener(null);
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;

			if(mPlayer != null){
				mPlayer.release();
				mPlayer = null;
			}
			mPlayer = new MediaPlayer();
			try {
				mPlayer.setDataSource(tmp_url);
				mPlayer.prepare();
				durationSeconds = mPlayer.getDuration() / 1000;
				messageHandler.sendMessage(messageHandler.obtainMessage(55));
				if (isTwMode) {
					new sub_tw2().start();
				} else {
					new sub_tw3().start();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("录音错误", e.toString());
				messageHandler.sendMessage(messageHandler.obtainMessage(1, "录音失败"));
			}
			mPlayer.release();
			mPlayer = null;
		}

		@JavascriptInterface
		public void oppic_tx(String id) {
			tmp_url = Session.Root_Url + "tmp.jpg";
			File f1 = new File(tmp_url);
			uri = Uri.fromFile(f1);
			aid = id;
			isCropMode = true;
			messageHandler.sendMessage(messageHandler.obtainMessage(38));
		}

		@JavascriptInterface
		public void oppic(String id) {
			tmp_url = Session.Root_Url + "tmp.jpg";
			File f1 = new File(tmp_url);
			uri = Uri.fromFile(f1);
			aid = id;
			isTwMode = true;
			isCropMode = false;
			messageHandler.sendMessage(messageHandler.obtainMessage(38));
		}

		/**
		 * 根据查找到的系统应用打开相关其他方式的url
		 * 
		 * @param url
		 */
		@JavascriptInterface
		public void go_to_file(String url) {
			Uri uri = Uri.parse("http://app.example:8088/" + url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}

		@JavascriptInterface
		public void oppic2(String id, String t2) {
			tag2 = t2;
			tmp_url = Session.Root_Url + "tmp.jpg";
			File f1 = new File(tmp_url);
			uri = Uri.fromFile(f1);
			aid = id;
			isTwMode = false;
			isCropMode = false;
			messageHandler.sendMessage(messageHandler.obtainMessage(38));
		}

		@JavascriptInterface
		public void tologin() {
			messageHandler.sendMessage(messageHandler.obtainMessage(40));
		}
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a closed screen alive; such
	 * messages are dropped. Codes: 1 toast obj, 3 and 38 open the photo menu, 10 name, 18 and 28
	 * load or fail, 39 home, 40 login prompt, 55 wait, 88 avatar, 200 photo, 201 audio.
	 */
	private static class web_layout_hh extends Handler {
		private final WeakReference<web_layout> lp_list;

		public web_layout_hh(web_layout k) {
			this.lp_list = new WeakReference<web_layout>(k);
		}

		@Override
		public void handleMessage(Message msg) {
			web_layout ka = this.lp_list.get();
			if (ka != null) {
				int tag = msg.what;
				// obj is a String for codes that carry text and null otherwise.
				String txt = (String) msg.obj;
				// Runs for every code, so 55 reopens the wait state right after it is closed here.
				ka.Closs_Wint();

				if (tag == 1) {
					Toast t = Toast.makeText(ka, txt, Toast.LENGTH_SHORT);
					t.show();
				} else if (tag == 3) {
					ka.Open_gc2();
				} else if (tag == 10) {
					if (Session.Name != null) {
						Session.Name.setText(Session.name);
					}
				} else if (tag == 18) {
					// Same choice between web and web2 as the first load in init_gb.
					if (ka.http.indexOf("ans_hd") >= 0
							|| ka.http.indexOf("ans_zw") >= 0) {
						ka.web.setVisibility(View.GONE);
						ka.refreshLayout.setVisibility(View.VISIBLE);
						ka.web2.loadUrl(ka.http);
					} else {
						ka.web.loadUrl(ka.http);
					}
				} else if (tag == 28) {
					Toast t = Toast.makeText(ka, "加载失败……", Toast.LENGTH_SHORT);
					t.show();
				} else if (tag == 38) {
					ka.Open_gc2();
				} else if (tag == 39) {
					if ("2".equals(Session.tag)) {
						ka.web.loadUrl("http://app.example:8088//school/s_index.jsp?tel="
								+ Session.tel + "&dev=a");
					} else if ("1".equals(Session.tag)) {
						ka.web.loadUrl("http://app.example:8088//school/l_index.jsp?tel="
								+ Session.tel + "&dev=a");
					} else if ("4".equals(Session.tag)) {
						ka.web.loadUrl("http://app.example:8088//school2/j_index.jsp?tel="
								+ Session.tel + "&dev=a");
					}
				} else if (tag == 40) {
					TextView v = new TextView(ka);
					v.setText("您还未登录，无法进行该操作，请问要登录吗？");
					v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					v.setGravity(Gravity.CENTER);
					v.setTextSize(16.0F);
					v.setTextColor(0xff878787);
					TextPaint tp = v.getPaint();
					tp.setFakeBoldText(true); // 对TextView进行加粗

					ka.Open_dhk(v, "确定", "取消");
					ka.tag = "login";
				} else if (tag == 55) {
					ka.Open_Wint();
				} else if (tag == 88) {
					ka.web.reload();
					Session.ifreadtx = true;
				} else if (tag == 200) {
					// Sent to both WebViews because the asking page may be in either; '3' marks an
					// image.
					ka.web.loadUrl("javascript:addwt('3','"
							+ ka.json.getString("mainimg") + "','');");
					ka.web2.loadUrl("javascript:addwt('3','"
								+ ka.json.getString("mainimg") + "','');");
				} else if (tag == 201) {
					// '2' marks audio and adds its length in seconds.
					ka.web.loadUrl("javascript:addwt('2','"
							+ ka.json.getString("mainimg") + "','"
									+ ka.durationSeconds + "');");
					ka.web2.loadUrl("javascript:addwt('2','"
						+ ka.json.getString("mainimg") + "','"
						+ ka.durationSeconds + "');");
				}
			}
		}
	}

	/** 内部线程——检查服务器是否可访问 */
	protected class web_th extends Thread {
		@Override
		public void run() {
			if (Url_jc.getStatusCode("http://app.example:8088//school/kb.jsp") == 200) {
				messageHandler.sendMessage(messageHandler.obtainMessage(18));
			} else {
				messageHandler.sendMessage(messageHandler.obtainMessage(28));
			}
		}
	}
}
