/*
 * Video screen: loads the "http" page with a "zy" bridge that only toasts. When the page's video
 * goes fullscreen, the video view moves into vvv while the page and the title bar are hidden;
 * hide_video undoes that. callback is non-null exactly while fullscreen, and black uses it to make
 * Back leave fullscreen before leaving the screen.
 */
package com.quatazo.zy2;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.quatazo.ui.Wc_Activity;

/**
 * 微课视频页面：网页中的视频全屏时显示在 vvv 中
 */
public class wk_web extends Wc_Activity {

	private WebView web;
	private FrameLayout vvv;
	private WebChromeClient.CustomViewCallback callback;

	@Override
	protected void init_gb() {
		Set_tit_txt((String) getIntent().getSerializableExtra("tit"));
		Set_Main_info(R.layout.wk_web);
		vvv = (FrameLayout) findViewById(R.id.vvv);
		web = (WebView) findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		web.addJavascriptInterface(new webjs(), "zy");
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback cb) {
				// Kept so hide_video can tell the WebView when fullscreen ends.
				callback = cb;
				vvv.addView(view);
				vvv.setVisibility(View.VISIBLE);
				// The page is hidden, not removed, so it keeps its place and state for the return.
				web.setVisibility(View.GONE);
				Hidden_top();
			}

			@Override
			public void onHideCustomView() {
				hide_video();
			}
		});
		web.loadUrl((String) getIntent().getSerializableExtra("http"));
	}

	// 退出全屏，网页放回原处
	private void hide_video() {
		// Already out of fullscreen: nothing to undo, which also makes a second call harmless.
		if (callback == null) return;
		vvv.removeAllViews();
		vvv.setVisibility(View.GONE);
		web.setVisibility(View.VISIBLE);
		Open_top();
		// callback is cleared before onCustomViewHidden, so if that call leads back to
		// onHideCustomView the guard returns at once.
		WebChromeClient.CustomViewCallback cb = callback;
		callback = null;
		cb.onCustomViewHidden();
	}

	@Override
	protected void black() {
		// Back in fullscreen only leaves fullscreen; the next Back goes to the base screen.
		if (callback != null) {
			hide_video();
		} else {
			super.black();
		}
	}

	private final class webjs {
		@JavascriptInterface
		public void alert(String message) {
			Toast.makeText(wk_web.this, message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void dhk_l_onc() {
		Close_dhk();
	}

	@Override
	protected void dhk_r_onc() {
		Close_dhk();
	}
}
