/*
 * Messages screen: its body is page3's view, and both dialog buttons only close the dialog.
 */
package com.quatazo.zy2;

import com.quatazo.page.page3;
import com.quatazo.ui.Wc_Activity;

/**
 * 留言列表
 */
public class ly extends Wc_Activity {

	@Override
	protected void init_gb() {
		Set_tit_txt("留言");
		Set_Main_info(new page3(this).get_v());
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
