/*
 * Drives the Main home activity under Robolectric and checks what each tab shows and what each
 * click starts, using helpers inherited from AppTest such as waitFor, shown and nextStarted. Each
 * test builds its own activity with setup(), so no activity state is shared between tests.
 * Session.tel is static, though, and firstTabShowsTheTopArticles sets it mid-test to change what a
 * click does. Text is read through the text and tileTitle helpers, which cast the found view and
 * read its text.
 */
package com.quatazo.zy2;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatazo.AppTest;
import com.quatazo.session.Session;
import com.quatazo.ui.MyGallery;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The four-tab home. */
public class MainTest extends AppTest {

    /**
     * Looks the id up under any root view, so it serves both a whole window and a single list row.
     * A missing id fails with NullPointerException, and a view that is not a TextView fails with
     * ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the window's decor view down, so any view in the activity's window is found.
     */
    private static String text(Main a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Treats a tile as a LinearLayout whose second child (index 1) is its title TextView. A tile
     * laid out differently fails the cast or reads the wrong text.
     */
    private static String tileTitle(Main a, int tile) {
        return ((TextView) ((LinearLayout) a.findViewById(tile)).getChildAt(1)).getText().toString();
    }

    @Test
    public void firstTabShowsTheTopArticles() throws Exception {
        Main a = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals("正谊", text(a, R.id.top_tit_txt));
        // The top-five text arrives from a network load, so the test polls instead of asserting at
        // once. The counts and titles checked below are read only after that wait.
        waitFor(() -> "汤川温泉".equals(text(a, R.id.top5_t1)));
        assertEquals(3, ((MyGallery) a.findViewById(R.id.gl)).getAdapter().getCount());
        LinearLayout top2 = a.findViewById(R.id.hsv_l);
        assertEquals(4, top2.getChildCount());
        assertEquals("侠天下", text(top2.getChildAt(1), R.id.zztit));
        assertEquals("孝感动天", tileTitle(a, R.id.bl1_1));
        assertEquals("一粥一饭", tileTitle(a, R.id.bl2_2));

        // Clicking the second section header must show its own layout and hide the first, so only
        // bl2_l of the two stays visible.
        a.findViewById(R.id.bl2).performClick();
        assertTrue(shown(a.findViewById(R.id.bl2_l)));
        assertFalse(shown(a.findViewById(R.id.bl1_l)));
        a.findViewById(R.id.bl2_1).performClick();
        // nextStarted gives the intent the click started, or null when nothing was started, as the
        // check further down relies on.
        assertEquals("12", nextStarted(a).getStringExtra("id"));
        top2.getChildAt(0).performClick();
        // The expected address holds tel=null, so this check depends on Session.tel being unset at
        // this point; it is set only further down.
        assertEquals("http://app.school-portal.example:8088/ly/wz_info.jsp?id=1401&tel=null&dev=a",
                nextStarted(a).getStringExtra("http"));

        // With no tel in Session the top-five click starts nothing. Once Session.tel is set, the
        // same click starts a screen, so the order of these two clicks matters.
        a.findViewById(R.id.top5).performClick();
        assertNull(nextStarted(a));
        Session.tel = "13900000002";
        a.findViewById(R.id.top5).performClick();
        assertEquals("微课视频", nextStarted(a).getStringExtra("tit"));
    }

    @Test
    public void tabsSwitchPagesAndTravelListPagesAgainAfterAFailure() throws Exception {
        Main a = Robolectric.buildActivity(Main.class).setup().get();
        // Each menu button swaps the page and rewrites the shared title view.
        a.findViewById(R.id.menu_btn_2).performClick();
        assertEquals("学习", text(a, R.id.top_tit_txt));
        a.findViewById(R.id.menu_btn_3).performClick();
        assertEquals("旅游", text(a, R.id.top_tit_txt));
        LinearLayout list = a.findViewById(R.id.scr_l);
        // The travel list loads its first page asynchronously; the test waits for its four rows
        // before scrolling.
        waitFor(() -> list.getChildCount() == 4);
        // http.proxyPort routes the app's requests to the test server, so pointing it at port 1
        // makes the next-page request fail and raise the failure toast. The finally block puts the
        // old port back even if the wait fails, because the property is JVM-wide.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            a.findViewById(R.id.scr).scrollTo(0, 100000);
            waitForToast("读取信息失败，请检查网络");
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // Scrolling back to the top and then down again asks for the page a second time. The list
        // must then grow from 4 to 8 rows, which shows that a failed load doesn't stop paging.
        a.findViewById(R.id.scr).scrollTo(0, 0);
        a.findViewById(R.id.scr).scrollTo(0, 100000);
        waitFor(() -> list.getChildCount() == 8);
        // Row index 4 is the first row of the second page.
        assertEquals("天湖", text(list.getChildAt(4), R.id.tit));

        // The fourth button doesn't switch pages; it starts web_layout with its own title extra.
        a.findViewById(R.id.menu_btn_4).performClick();
        Intent i = nextStarted(a);
        assertEquals(web_layout.class.getName(), i.getComponent().getClassName());
        assertEquals("我的收藏", i.getStringExtra("tit"));
    }

    @Test
    public void backAsksToExit() {
        Main a = Robolectric.buildActivity(Main.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back doesn't finish the activity; it opens the gc3_layout dialog.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shown(a.findViewById(R.id.gc3_layout)));
        // dhk_r dismisses the dialog and leaves the activity running.
        a.findViewById(R.id.dhk_r).performClick();
        assertFalse(shown(a.findViewById(R.id.gc3_layout)));
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // dhk_l exits the process: exitStatus runs the click and is expected to report the status
        // passed to the exit, 0 here.
        assertEquals(Integer.valueOf(0), exitStatus(() -> a.findViewById(R.id.dhk_l).performClick()));
    }
}
