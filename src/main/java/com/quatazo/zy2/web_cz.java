/*
 * Top-up screen: shows the page given by the "http" extra under the "tit" title in a WebView whose
 * links stay inside it. Scripts reach the app through the "zy" bridge, which can show a toast or
 * end the screen with RESULT_OK. With no network the page is not loaded and a toast says so.
 */
package com.quatazo.zy2;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.quatazo.ui.Wc_Activity;

/**
 * 充值与记录页面
 */
public class web_cz extends Wc_Activity {

	private WebView web;

	@Override
	protected void init_gb() {
		Set_tit_txt((String) getIntent().getSerializableExtra("tit"));
		Set_Main_info(R.layout.web);
		web = (WebView) findViewById(R.id.web_web);
		web.getSettings().setJavaScriptEnabled(true);
		// Pages call these methods as zy.alert and zy.retok; JavaScript must be on for the bridge
		// to be reached.
		web.addJavascriptInterface(new webjs(), "zy");
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading keeps every link inside this WebView instead of
				// handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			web.loadUrl((String) getIntent().getSerializableExtra("http"));
		} else {
			Toast.makeText(this, "网络未连接……", Toast.LENGTH_SHORT).show();
		}
	}

	private final class webjs {
		@JavascriptInterface
		public void alert(String message) {
			Toast.makeText(web_cz.this, message, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void retok() {
			// The screen that started this one sees RESULT_OK only when a page calls retok; Back
			// gives no result.
			setResult(RESULT_OK);
			finish();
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
