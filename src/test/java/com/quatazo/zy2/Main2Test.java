/*
 * Drives Main2 through its home page, "zy" bridge, dialogs, Back key and role menus against the
 * backend. startAs saves a user and clears Session.tel, so each start must read the role back from
 * the database.
 */
package com.quatazo.zy2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.quatazo.AppTest;
import com.quatazo.db.ly_db;
import com.quatazo.session.Session;
import com.quatazo.ui.Main_page_w;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class Main2Test extends AppTest {

    /**
     * The double slash is part of the address Main2's home pages load.
     */
    private static final String HOME = "http://app.service.example:8088//school/";

    private Main2 start() {
        return Robolectric.buildActivity(Main2.class).setup().get();
    }

    private Main2 startAs(String tel, String tag) {
        // Clearing Session.tel proves onCreate reads the user from the database and not from what
        // adduser left.
        new ly_db(RuntimeEnvironment.getApplication()).adduser(tel, tag, "x");
        Session.tel = null;
        return start();
    }

    private static WebView home(Main2 a) {
        return a.viewPageFragment.web;
    }

    private static TextView menuText(Main2 a, int id) {
        return (TextView) a.findViewById(R.id.right_frame).findViewById(id);
    }

    @Test
    public void homePageFollowsTheSavedRole() {
        // With no user, the student home page loads with tel=null.
        assertEquals(HOME + "s_index.jsp?tel=null&dev=a", lastUrl(home(start())));
        assertEquals(HOME + "l_index.jsp?tel=13900000001&dev=a", lastUrl(home(startAs("13900000001", "1"))));
        // The parent's home page is under school2, unlike the other two roles.
        assertEquals("http://app.service.example:8088//school2/j_index.jsp?tel=13900000004&dev=a",
                lastUrl(home(startAs("13900000004", "4"))));
    }

    @Test
    public void offlineHomeSaysSo() {
        Context c = RuntimeEnvironment.getApplication();
        // A null active network makes the home page skip loading and toast.
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Main2 a = start();
        assertNull(lastUrl(home(a)));
        assertEquals("网络未连接……", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bridgeOpensScreensAndLogsIn() throws Exception {
        Main2 a = start();
        WebView web = home(a);
        // With no user, gettel gives an empty string, not null.
        assertEquals("", js(web, "gettel"));
        js(web, "alert", "hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        String[][] opens = {{"go_to", "web_layout"}, {"go_to2", "web_layout2"}, {"go_to_cz", "web_cz"}};
        for (String[] o : opens) {
            // The relative path is joined to the host with a single slash, as each expected "http"
            // extra shows.
            js(web, o[0], "school/a.jsp", "标题");
            Intent i = nextStarted(a);
            assertEquals("com.quatazo.zy2." + o[1], i.getComponent().getClassName());
            assertEquals("http://app.service.example:8088/school/a.jsp", i.getStringExtra("http"));
        }
        js(web, "go_to_ly");
        assertEquals(ly.class.getName(), nextStarted(a).getComponent().getClassName());
        js(web, "go_to_wz");
        assertEquals("11", nextStarted(a).getStringExtra("id"));

        js(web, "login", "13900000002", "陈小明", "2");
        // login rebuilds the home page, so the test waits for a new WebView instead of reading the
        // old one.
        waitFor(() -> home(a) != web);
        assertEquals("13900000002,2", new ly_db(a).readuserid2());
        assertEquals("13900000002", js(home(a), "gettel"));
        assertEquals("2", js(home(a), "gettag"));
        assertEquals(HOME + "s_index.jsp?tel=13900000002&dev=a", lastUrl(home(a)));
        // The balance arrives from a background request, so it is waited for.
        waitFor(() -> "35学币".contentEquals(menuText(a, R.id.ye).getText()));
        assertEquals("陈小明", menuText(a, R.id.name).getText().toString());
    }

    @Test
    public void toLoginAsksThenLoadsTheLoginPage() throws Exception {
        Main2 a = start();
        // The default version 2 brings up the update dialog first; its right button dismisses it.
        waitFor(() -> shown(a.findViewById(R.id.gc3_layout)));   // the update dialog
        a.findViewById(R.id.dhk_r).performClick();
        js(home(a), "tologin");
        // tologin only asks; the login page loads after the left button.
        waitFor(() -> shown(a.findViewById(R.id.gc3_layout)));
        a.findViewById(R.id.dhk_l).performClick();
        assertEquals(HOME + "login.jsp?dev=a", lastUrl(home(a)));
        assertFalse(shown(a.findViewById(R.id.gc3_layout)));
    }

    @Test
    public void backGoesBackInThePageElseAsksToExit() throws Exception {
        // Version 1 keeps the update dialog away, so any dialog seen comes from Back.
        backend.setVersion(1);
        Main2 a = start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadowOf(home(a)).setCanGoBack(true);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // With history, Back goes back once and shows no dialog.
        assertEquals(1, shadowOf(home(a)).getGoBackInvocations());
        assertFalse(shown(a.findViewById(R.id.gc3_layout)));

        shadowOf(home(a)).setCanGoBack(false);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // Without history, Back calls no goBack and asks to exit.
        assertEquals(1, shadowOf(home(a)).getGoBackInvocations());
        assertTrue(shown(a.findViewById(R.id.gc3_layout)));
        assertEquals("确定要退出吗？", ((TextView) ((ViewGroup) a.findViewById(R.id.dhk_c_l)).getChildAt(0)).getText());
        a.findViewById(R.id.dhk_r).performClick();
        assertFalse(shown(a.findViewById(R.id.gc3_layout)));
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The left button of the exit dialog ends with status 0 and clears thtag.
        assertEquals(Integer.valueOf(0), exitStatus(() -> a.findViewById(R.id.dhk_l).performClick()));
        assertFalse(Session.thtag);
    }

    @Test
    public void newerVersionOffersTheDownload() throws Exception {
        Main2 a = start();
        waitFor(() -> shown(a.findViewById(R.id.gc3_layout)));
        // On the update dialog, the left button opens DOWNLOAD_URL in a viewer.
        a.findViewById(R.id.dhk_l).performClick();
        Intent i = nextStarted(a);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Main_page_w.DOWNLOAD_URL, i.getDataString());
    }

    @Test
    public void versionCheckFailureIsToasted() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // With http.proxyPort set to 1 the version request is expected to fail, which shows the
        // toast and no dialog.
        System.setProperty("http.proxyPort", "1");
        try {
            Main2 a = start();
            waitForToast("获取版本号失败");
            assertFalse(shown(a.findViewById(R.id.gc3_layout)));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void menuButtonOpensTheRightMenuAndBackClosesIt() throws Exception {
        backend.setVersion(1);
        Main2 a = start();
        DrawerLayout menu = a.findViewById(R.id.slidingMenu);
        View screen = a.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        a.findViewById(R.id.top_btn2).performClick();
        // Each round draws a frame so the drawer's slide moves on; without drawing, the drawer
        // would not reach its open state.
        waitFor(() -> { screen.draw(frame); return menu.isDrawerOpen(Gravity.END); });
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> { screen.draw(frame); return !menu.isDrawerVisible(Gravity.END); });
        assertFalse(shown(a.findViewById(R.id.gc3_layout)));
    }

    @Test
    public void teacherMenuShowsAccountOpensRowsAndLogsOut() throws Exception {
        Main2 a = startAs("13900000001", "1");
        // The teacher's balance shows with the 学币 unit, like the student's.
        waitFor(() -> "260学币".contentEquals(menuText(a, R.id.ye).getText()));
        assertEquals("林老师", menuText(a, R.id.name).getText().toString());
        a.findViewById(R.id.dcb).performClick();
        Intent i = nextStarted(a);
        assertEquals("单词本", i.getStringExtra("tit"));
        assertEquals("http://app.eduportal.example:8088//school2/l_my_dcb.jsp?tel=13900000001&dev=a", i.getStringExtra("http"));
        a.findViewById(R.id.xxjh).performClick();
        assertEquals(web_layout2.class.getName(), nextStarted(a).getComponent().getClassName());
        a.findViewById(R.id.gy).performClick();
        assertEquals(gywm.class.getName(), nextStarted(a).getComponent().getClassName());

        // Logout clears Session and the database, shows the logged-out menu, and loads the login
        // page.
        a.findViewById(R.id.out).performClick();
        assertNull(Session.tel);
        assertNull(new ly_db(a).readuserid2());
        assertNotNull(menuText(a, R.id.logbtn));
        assertEquals(HOME + "login.jsp?dev=a", lastUrl(home(a)));
    }

    @Test
    public void studentMenuSharesAndRecharges() throws Exception {
        Main2 a = startAs("13900000002", "2");
        a.findViewById(R.id.fx).performClick();
        Intent chooser = nextStarted(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("放学啦 " + Main_page_w.DOWNLOAD_URL, send.getStringExtra(Intent.EXTRA_TEXT));
        a.findViewById(R.id.cz).performClick();
        Intent cz = nextStarted(a);
        assertEquals(web_cz.class.getName(), cz.getComponent().getClassName());
        assertEquals("账户充值", cz.getStringExtra("tit"));
    }

    @Test
    public void parentMenuShowsPlainBalance() throws Exception {
        Main2 a = startAs("13900000004", "4");
        // The parent's balance shows with no unit.
        waitFor(() -> "80".contentEquals(menuText(a, R.id.ye).getText()));
        a.findViewById(R.id.xgmm).performClick();
        assertEquals("修改密码", nextStarted(a).getStringExtra("tit"));
    }

    @Test
    public void unknownUserIsToldAndLoggedOutMenuLeadsToLogin() throws Exception {
        // A phone the backend does not know gets a toast.
        Main2 a = startAs("13900000009", "2");
        waitForToast("用户不存在");
        // Tag "3" is no known role, so the logged-out menu with its login button shows.
        Main2 b = startAs("13900000009", "3");
        b.findViewById(R.id.logbtn).performClick();
        assertEquals(HOME + "login.jsp?dev=a", lastUrl(home(b)));
    }
}
