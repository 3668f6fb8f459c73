/*
 * Home screen that holds a web home page in the center and a role-based menu in a right-hand
 * drawer. onCreate reads the saved user into Session, builds both, and starts a background version
 * check whose answer goes to Rread_bbh_handler. rer picks the menu from Session.tel and
 * Session.tag, and rer2 also rebuilds the home page after login. Back first closes the drawer,
 * then goes back in the page, and only then asks to exit.
 */
package com.quatazo.zy2;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatazo.db.ly_db;
import com.quatazo.order.Read_bbh_th;
import com.quatazo.order.Rread_bbh_handler;
import com.quatazo.page.page_m_j;
import com.quatazo.page.page_m_l;
import com.quatazo.page.page_m_nologin;
import com.quatazo.page.page_m_s;
import com.quatazo.session.Session;
import com.quatazo.ui.Main_page_w;
import com.umeng.analytics.MobclickAgent;

/**
 * 首页：中间为网页首页（Main_page_w），右侧为按角色显示的菜单
 */
public class Main2 extends FragmentActivity {

	public Main_page_w viewPageFragment;
	private DrawerLayout slidingMenu;
	private FrameLayout right_frame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Has to come before set_home and rer, since both read the role from Session.
		new ly_db(this).readuserid();
		// Set to true on every start, so a flag cleared on an earlier exit does not stop this
		// run's refresh thread.
		Session.thtag = true;
		slidingMenu = (DrawerLayout) findViewById(R.id.slidingMenu);
		right_frame = (FrameLayout) findViewById(R.id.right_frame);
		set_home();
		rer();

		// 检查版本号
		Read_bbh_th th = new Read_bbh_th() {
			@Override
			protected boolean read_net_type() {
				// No active network, or one not available, counts as offline.
				NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))
						.getActiveNetworkInfo();
				return info != null && info.isAvailable();
			}
		};
		th.lh = new Rread_bbh_handler(this);
		th.start();
	}

	// 新建首页网页，按当前角色加载
	private void set_home() {
		viewPageFragment = new Main_page_w();
		// commitNow makes the fragment's web view exist at once, which fw, black and the tests use
		// right after.
		getSupportFragmentManager().beginTransaction().replace(R.id.center_frame, viewPageFragment)
				.commitNow();
	}

	public void showRight() {
		slidingMenu.openDrawer(Gravity.END);
	}

	/** 按角色重建右侧菜单 */
	public void rer() {
		View v;
		// The role alone is not enough: a null tel always gets the logged-out menu.
		if (Session.tel != null && "2".equals(Session.tag)) {
			v = new page_m_s(this).get_v();
		} else if (Session.tel != null && "1".equals(Session.tag)) {
			v = new page_m_l(this).get_v();
		} else if (Session.tel != null && "4".equals(Session.tag)) {
			v = new page_m_j(this).get_v();
		} else {
			v = new page_m_nologin(this).get_v();
		}
		// The old menu is removed first so the drawer never holds two menus.
		right_frame.removeAllViews();
		right_frame.addView(v);
	}

	/** 登录后刷新菜单与首页 */
	public void rer2() {
		rer();
		// The home page is rebuilt after the menu, so it loads with the new user's role.
		set_home();
	}

	/** 打开登录页 */
	public void fw() {
		// The drawer is closed and the menu rebuilt before the login page loads, so the logged-out
		// menu shows behind it.
		slidingMenu.closeDrawers();
		rer();
		viewPageFragment.web.loadUrl("http://app.service.example:8088//school/login.jsp?dev=a");
	}

	/** 分享应用 */
	public void fx() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The shared text is the app's second name, a space, then DOWNLOAD_URL.
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name2) + " " + Main_page_w.DOWNLOAD_URL);
		startActivity(Intent.createChooser(intent, "分享"));
	}

	public void black() {
		if (viewPageFragment.web.canGoBack()) {
			viewPageFragment.web.goBack();
		} else {
			TextView v = new TextView(this);
			v.setText("确定要退出吗？");
			v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			v.setGravity(Gravity.CENTER);
			v.setTextSize(16);
			// The dialog is opened before tag is set to "exit"; Main2Test expects its left button
			// then to end the process with status 0 and clear thtag.
			viewPageFragment.Open_dhk(v, "确定", "取消");
			viewPageFragment.tag = "exit";
		}
	}

	public int getVersion() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			// 0 means the version could not be read.
			return 0;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back only closes an open drawer; the page is not touched.
			if (slidingMenu.isDrawerOpen(Gravity.END)) {
				slidingMenu.closeDrawers();
			} else {
				black();
			}
			// Back is always consumed here, so the activity is never finished by the default
			// handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPause so MobclickAgent records each visible session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
