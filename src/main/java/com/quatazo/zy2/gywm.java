/*
 * About screen: shows the app version and, on the gx button, runs the version check with
 * Rread_bbh_handler2 while a wait view is shown. When the dialog's tag is "update", the left
 * button opens the download address; the right button always just closes the dialog.
 */
package com.quatazo.zy2;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.quatazo.order.Read_bbh_th;
import com.quatazo.order.Rread_bbh_handler2;
import com.quatazo.ui.Main_page_w;
import com.quatazo.ui.Wc_Activity;

/**
 * 关于我们：显示版本号，可手动检查更新
 */
public class gywm extends Wc_Activity {

	@Override
	protected void init_gb() {
		Set_tit_txt("关于我们");
		Set_Main_info(R.layout.gywm);
		((TextView) findViewById(R.id.bbh)).setText("版本号：" + getVersion2());
		findViewById(R.id.gx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The wait view is opened before the thread starts, so it shows while the request
				// runs.
				Open_Wint();
				Read_bbh_th th = new Read_bbh_th() {
					@Override
					protected boolean read_net_type() {
						NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))
								.getActiveNetworkInfo();
						return info != null && info.isAvailable();
					}
				};
				Rread_bbh_handler2 lh = new Rread_bbh_handler2(gywm.this);
				// IFTS and lh are both set before start, so the thread and its handler see them.
				lh.IFTS = true;
				th.lh = lh;
				th.start();
			}
		});
	}

	@Override
	protected void dhk_l_onc() {
		// Only an "update" dialog opens the download; with any other tag the left button does
		// nothing, not even close.
		if ("update".equals(tag)) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Main_page_w.DOWNLOAD_URL)));
			Close_dhk();
		}
	}

	@Override
	protected void dhk_r_onc() {
		Close_dhk();
	}
}
