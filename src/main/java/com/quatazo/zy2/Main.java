/*
 * Four-tab home screen: loads the saved user into Session, then selects menu index 1 of the base
 * screen.
 */
package com.quatazo.zy2;

import com.quatazo.db.ly_db;
import com.quatazo.ui.Wc_Activity2;

/**
 * 四栏首页
 */
public class Main extends Wc_Activity2 {

	@Override
	protected void init_main() {
		new ly_db(this).readuserid();
		Set_meun_index(1);
	}
}
