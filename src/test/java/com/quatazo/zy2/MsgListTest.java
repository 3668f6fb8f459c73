/*
 * Opens msg_list for a list id under Robolectric and checks its banner, paging, article links,
 * search and unknown-id handling. The open helper always passes both an id and a title extra.
 * Lists load asynchronously, so each check waits on a view before asserting.
 */
package com.quatazo.zy2;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatazo.AppTest;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MsgListTest extends AppTest {

    /**
     * The id extra picks the list. An id that has no list gets an error toast, as
     * unknownListIsTold shows.
     */
    private static msg_list open(String id) {
        Intent i = new Intent().putExtra("id", id).putExtra("tit", "二十四孝");
        return Robolectric.buildActivity(msg_list.class, i).setup().get();
    }

    /**
     * Reads the tit1 TextView inside row n of the list.
     */
    private static String title(LinearLayout list, int n) {
        return ((TextView) list.getChildAt(n).findViewById(R.id.tit1)).getText().toString();
    }

    @Test
    public void bannerFirstPageNextPageAndArticle() throws Exception {
        msg_list a = open("11");
        LinearLayout list = a.findViewById(R.id.list);
        TextView banner = a.findViewById(R.id.top_tit);
        // The banner and the rows fill asynchronously, so the test waits for the banner text
        // before counting rows.
        waitFor(() -> "孝感动天".contentEquals(banner.getText()));
        assertEquals(3, list.getChildCount());
        assertEquals("戏彩娱亲", title(list, 0));
        // A bottom scroll asks for the next page and appends its rows (3 to 7). Scrolling to the
        // top and back down asks for the page after that (7 to 8), so each page needs a fresh
        // scroll to the bottom.
        a.findViewById(R.id.msg_s).scrollTo(0, 100000);
        waitFor(() -> list.getChildCount() == 7);
        assertEquals("啮指痛心", title(list, 3));
        a.findViewById(R.id.msg_s).scrollTo(0, 0);
        a.findViewById(R.id.msg_s).scrollTo(0, 100000);
        waitFor(() -> list.getChildCount() == 8);

        // The row at index 1 opens its article. The expected address carries tel=null because
        // Session.tel is not set in this test.
        list.getChildAt(1).performClick();
        assertEquals("http://app.msgboard.example:8088/ly/wz_info.jsp?id=1103&tel=null&dev=a",
                nextStarted(a).getStringExtra("http"));
        a.findViewById(R.id.top_fl).performClick();
        assertEquals("资讯", nextStarted(a).getStringExtra("tit"));
    }

    @Test
    public void searchShowsTheMatchingItemsNoneOrAllForAnEmptyBox() throws Exception {
        msg_list a = open("12");
        LinearLayout list = a.findViewById(R.id.list);
        TextView banner = a.findViewById(R.id.top_tit);
        waitFor(() -> list.getChildCount() == 3);
        ((EditText) a.findViewById(R.id.find_t)).setText("一");
        a.findViewById(R.id.find_b).performClick();
        waitFor(() -> "一粥一饭".contentEquals(banner.getText()));
        assertEquals(0, list.getChildCount());
        ((EditText) a.findViewById(R.id.find_t)).setText("没有这篇");
        a.findViewById(R.id.find_b).performClick();
        waitFor(() -> !shown(a.findViewById(R.id.gc_layout)));
        assertEquals("", banner.getText().toString());
        assertEquals(0, list.getChildCount());
        ((EditText) a.findViewById(R.id.find_t)).setText("");
        a.findViewById(R.id.find_b).performClick();
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("黎明即起", banner.getText().toString());
    }

    @Test
    public void unknownListIsTold() throws Exception {
        // The server's msgList answers an unknown id with this same text in r, and the screen
        // shows it as a toast.
        open("99");
        waitForToast("栏目不存在");
    }
}
