/*
 * Checks the smaller screens one test each: the about screen's version check, the recharge and
 * micro-lesson web screens with their script bridges, how every web screen behaves offline, and
 * the message list. Screens are built directly with Robolectric or through the inherited open
 * helper, which passes an address and a title. Bridge calls go through js, and loaded addresses
 * are read back with lastUrl. The server version and the network state are changed before a screen
 * is built, because the screens read them when they start.
 */
package com.quatazo.zy2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatazo.AppTest;
import com.quatazo.ui.Main_page_w;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The about screen, the recharge and micro-lesson web screens and the message list. */
public class ScreensTest extends AppTest {

    /**
     * All these screens share the top_tit_txt title view.
     */
    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.top_tit_txt)).getText().toString();
    }

    @Test
    public void aboutShowsTheVersionAndSaysWhenItIsCurrent() throws Exception {
        // The server is told its newest version is 1, which matches the "1.0" the app shows, so
        // the check must report the app as current. It is set before the screen is built so that
        // the first check already sees it.
        backend.setVersion(1);
        gywm a = Robolectric.buildActivity(gywm.class).setup().get();
        assertEquals("关于我们", title(a));
        assertEquals("版本号：1.0", ((TextView) a.findViewById(R.id.bbh)).getText().toString());
        // Clicking gx shows the wait layout gc_layout until the answer arrives. For a current
        // version, both that layout and the update dialog gc3_layout end up hidden.
        a.findViewById(R.id.gx).performClick();
        assertTrue(shown(a.findViewById(R.id.gc_layout)));
        waitForToast("当前已是最新版本号");
        assertFalse(shown(a.findViewById(R.id.gc_layout)));
        assertFalse(shown(a.findViewById(R.id.gc3_layout)));
    }

    @Test
    public void aboutOffersANewerVersion() throws Exception {
        // No setVersion here: the update dialog gc3_layout appears only if the server's data names
        // a newer version than the app's.
        gywm a = Robolectric.buildActivity(gywm.class).setup().get();
        a.findViewById(R.id.gx).performClick();
        waitFor(() -> shown(a.findViewById(R.id.gc3_layout)));
        // dhk_r declines the update; the dialog closes and nothing is started.
        a.findViewById(R.id.dhk_r).performClick();
        assertFalse(shown(a.findViewById(R.id.gc3_layout)));
        assertNull(nextStarted(a));
        a.findViewById(R.id.gx).performClick();
        waitFor(() -> shown(a.findViewById(R.id.gc3_layout)));
        // dhk_l accepts the update; it starts a view of Main_page_w.DOWNLOAD_URL and closes the
        // dialog.
        a.findViewById(R.id.dhk_l).performClick();
        assertEquals(Main_page_w.DOWNLOAD_URL, nextStarted(a).getDataString());
        assertFalse(shown(a.findViewById(R.id.gc3_layout)));
    }

    @Test
    public void rechargePageAlertsAndReturnsOk() throws Exception {
        String http = "http://app.service.example:8088/school/congzhi.jsp?tel=1&dev=a";
        web_cz a = open(web_cz.class, http, "账户充值");
        assertEquals("账户充值", title(a));
        WebView web = a.findViewById(R.id.web_web);
        assertEquals(http, lastUrl(web));
        // js calls a page bridge method by name with string arguments. Here alert shows its text
        // as a toast, and retok finishes the screen with RESULT_OK.
        js(web, "alert", "充值成功");
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        js(web, "retok");
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void microLessonShowsFullScreenVideoUntilBack() throws Exception {
        wk_web a = open(wk_web.class, "http://app.example:8088/school/wk.jsp", "微课");
        WebView web = a.findViewById(R.id.web);
        assertEquals("http://app.example:8088/school/wk.jsp", lastUrl(web));
        // The test hands the chrome client a bare View and a callback that records when it is
        // asked to hide, as a WebView does when a page goes full screen.
        View video = new View(a);
        boolean[] hidden = {false};
        // While the custom view is up, vvv shows and both the WebView and the title bar
        // ty_tit_main_l are hidden.
        shadowOf(web).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertTrue(shown(a.findViewById(R.id.vvv)));
        assertFalse(shown(web));
        assertFalse(shown(a.findViewById(R.id.ty_tit_main_l)));
        // The first back press only leaves full screen: the hide callback runs and the normal
        // layout returns, but the screen doesn't finish. A second back press finishes it.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(hidden[0]);
        assertFalse(shown(a.findViewById(R.id.vvv)));
        assertTrue(shown(web));
        assertTrue(shown(a.findViewById(R.id.ty_tit_main_l)));
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void offlineScreensSaySoAndLoadNothing() throws Exception {
        // Setting no active network makes the screens see no connection when they start.
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf((android.net.ConnectivityManager) c.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        String http = "http://app.example:8088/school/a.jsp";
        // Each of the three web screens must show the offline toast, and a null from lastUrl means
        // nothing was loaded.
        for (Class<? extends Activity> screen : java.util.List.of(web_layout.class, web_layout2.class, web_cz.class)) {
            Activity a = open(screen, http, "页面");
            assertEquals("网络未连接……", ShadowToast.getTextOfLatestToast());
            assertNull(lastUrl(a.findViewById(R.id.web_web)));
        }
        open(web_layout_pic.class, http, "图片");
        assertEquals("网络未连接……", ShadowToast.getTextOfLatestToast());
        // msg_list and Main load asynchronously, so their toasts are waited for. ShadowToast.reset
        // clears the toasts recorded so far before Main is built.
        Robolectric.buildActivity(msg_list.class, new Intent().putExtra("id", "11")).setup();
        waitForToast("网络未连接");
        ShadowToast.reset();
        Robolectric.buildActivity(Main.class).setup();
        waitForToast("网络未连接");
    }

    @Test
    public void messagesListTheTravelArticles() throws Exception {
        ly a = Robolectric.buildActivity(ly.class).setup().get();
        assertEquals("留言", title(a));
        LinearLayout list = a.findViewById(R.id.scr_l);
        waitFor(() -> list.getChildCount() == 4);
        // Row 0 is the same article, id 1401, that Main's first travel tile opens. Here the click
        // opens the message page for it instead of the article page, and the address carries no
        // tel.
        assertEquals("九阳山", ((TextView) list.getChildAt(0).findViewById(R.id.tit)).getText().toString());
        list.getChildAt(0).performClick();
        Intent i = nextStarted(a);
        assertEquals("http://app.school-portal.example:8088/ly/ly_info.jsp?id=1401&dev=a", i.getStringExtra("http"));
    }
}
