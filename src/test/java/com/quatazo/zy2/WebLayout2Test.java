/*
 * Exercises web_layout2 through its script bridge: plan and contract picture uploads, the add
 * button, the answer page's second WebView, and the web_layout_pic screen that shows and deletes a
 * picture. It borrows picture, pick and lastScript from WebLayoutTest through the static import.
 * The upload helpers run three steps in order: a bridge call opens the picture menu gc2_layout,
 * pick answers the chosen row with a picture, and the test waits for the page script the screen
 * loads with the server's answer. Session.tel is set or cleared per test, because the screens read
 * it.
 */
package com.quatazo.zy2;

import static com.quatazo.zy2.WebLayoutTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.quatazo.AppTest;
import com.quatazo.session.Session;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** web_layout2 and the picture screen it opens. */
public class WebLayout2Test extends AppTest {

    /**
     * Page addresses are built on this base. The picture screen also loads stored paths under it,
     * as pictureIsShownAndDeleted checks.
     */
    private static final String SITE = "http://app.example:8088/";

    /**
     * Uploads through the main WebView, web_web.
     */
    private String upload(web_layout2 a, String bridge, String prefix) throws Exception {
        return upload(a, a.findViewById(R.id.web_web), bridge, prefix);
    }

    /**
     * Takes the WebView as an argument for pages that show in web2. The bridge gets "31" as its
     * argument. pick answers menu row 1 with a picture address, while row 0 starts the camera. The
     * loaded script that begins with prefix is returned once it appears.
     */
    private String upload(web_layout2 a, WebView web, String bridge, String prefix) throws Exception {
        js(web, bridge, "31");
        waitFor(() -> shown(a.findViewById(R.id.gc2_layout)));
        pick(a, 1, new Intent().setData(picture()));
        return lastScript(web, prefix);
    }

    @Test
    public void planPictureIsUploadedAndAdded() throws Exception {
        Session.tel = "13900000001";
        web_layout2 a = open(web_layout2.class, SITE + "school2/jh_info.jsp", "页面");
        // The plan upload hands the page both the new id and the stored path, while the feedback
        // bridge hands it only the path. The regular expressions accept any numeric id.
        String script = upload(a, "uppic_jh", "javascript:addpic('");
        assertTrue(script, script.matches("javascript:addpic\\('\\d+','up/\\d+\\.jpg'\\);"));
        script = upload(a, "uppic_jh_fk", "javascript:addpic('up/");
        assertTrue(script, script.matches("javascript:addpic\\('up/\\d+\\.jpg'\\);"));
    }

    @Test
    public void addButtonsOpenTheFormOrAskToLogIn() throws Exception {
        Session.tel = "13900000001";
        web_layout2 a = open(web_layout2.class, SITE + "/school2/jh_list_ls.jsp", "页面");
        // With a tel in Session, the add button starts the form for a result, and a RESULT_OK
        // answer must leave this screen open.
        a.findViewById(R.id.top_btn2).performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("发布计划", r.intent.getStringExtra("tit"));
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        assertFalse(a.isFinishing());

        // Without a tel, the same button asks the user to log in and starts nothing. Accepting
        // with dhk_l finishes this screen with RESULT_OK.
        Session.tel = null;
        web_layout2 b = open(web_layout2.class, SITE + "/school2/txh.jsp", "页面");
        b.findViewById(R.id.top_btn2).performClick();
        waitFor(() -> shown(b.findViewById(R.id.gc3_layout)));
        assertNull(shadowOf(b).getNextStartedActivityForResult());
        b.findViewById(R.id.dhk_l).performClick();
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
    }

    @Test
    public void pictureIsShownAndDeleted() throws Exception {
        Session.tel = "13900000001";
        web_layout2 a = open(web_layout2.class, SITE + "school2/ht_info.jsp", "页面");
        String script = upload(a, "uppic_ht", "javascript:addpic('");
        // The script has the form addpic('id','path'). For addpic('5','up/5.jpg'), these two cuts
        // give id 5 and pic up/5.jpg, which the delete step needs.
        String id = script.substring("javascript:addpic('".length(), script.indexOf("','"));
        String pic = script.substring(script.indexOf("','") + 3, script.indexOf("');"));

        // go_pic passes the stored path, the delete page, the id and a title. The screen then
        // starts web_layout_pic for a result with request code 101.
        js(a.findViewById(R.id.web_web), "go_pic", pic, "school2/del_pic.jsp", id, "图片");
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(101, r.requestCode);
        // Robolectric doesn't start the captured intent, so the picture screen is built from it by
        // hand.
        web_layout_pic p = Robolectric.buildActivity(web_layout_pic.class, r.intent).setup().get();
        WebView web = p.findViewById(R.id.web_web);
        waitFor(() -> (SITE + pic).equals(lastUrl(web)));
        // top_btn2 asks for confirmation in gc3_layout. dhk_l confirms, the server deletes the
        // file, and the screen finishes with RESULT_OK.
        p.findViewById(R.id.top_btn2).performClick();
        assertTrue(shown(p.findViewById(R.id.gc3_layout)));
        p.findViewById(R.id.dhk_l).performClick();
        waitFor(p::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertFalse(backend.stored(pic).toFile().exists());

        // Handing that result back to web_layout2 makes it call the page's delete_pic with the
        // same id.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        assertEquals("javascript:delete_pic('" + id + "')", lastUrl(a.findViewById(R.id.web_web)));

        // The same intent opened after the deletion finds no picture, so the screen shows the
        // failure toast, loads nothing and hides the delete button.
        web_layout_pic gone = Robolectric.buildActivity(web_layout_pic.class, r.intent).setup().get();
        waitForToast("加载失败");
        assertNull(lastUrl(gone.findViewById(R.id.web_web)));
        assertFalse(shown(gone.findViewById(R.id.top_btn2)));
    }

    @Test
    public void deletingAPictureThatIsGoneIsTold() throws Exception {
        // pid 0 matches no stored upload, because the server's ids start at 1.
        Intent i = new Intent().putExtra("http", SITE + "pics/red.png").putExtra("url", "school2/del_pic.jsp")
                .putExtra("pid", "0").putExtra("tit", "图片");
        web_layout_pic p = Robolectric.buildActivity(web_layout_pic.class, i).setup().get();
        waitFor(() -> shown(p.findViewById(R.id.top_btn2)));
        // The first confirmation is declined with dhk_r, which must only close the dialog; the
        // second is accepted.
        p.findViewById(R.id.top_btn2).performClick();
        p.findViewById(R.id.dhk_r).performClick();
        assertFalse(shown(p.findViewById(R.id.gc3_layout)));
        p.findViewById(R.id.top_btn2).performClick();
        p.findViewById(R.id.dhk_l).performClick();
        // The server finds nothing to delete and answers with this text. The screen shows it and
        // stays open.
        waitForToast("图片不存在");
        assertFalse(p.isFinishing());
    }

    @Test
    public void answerPageRefreshesAddsItsPicturesAndReturnsOkWhenAsked() throws Exception {
        // ans_zw pages show in the second WebView, web2, inside lx_l.
        web_layout2 a = open(web_layout2.class, SITE + "school2/ans_zw.jsp", "页面");
        WebView web2 = a.findViewById(R.id.web2);
        assertTrue(shown(a.findViewById(R.id.lx_l)));
        // Loading about:blank first means the address check below can pass only if shauxin reloads
        // the page's own address.
        web2.loadUrl("about:blank");
        js(web2, "shauxin");
        waitFor(() -> (SITE + "school2/ans_zw.jsp").equals(lastUrl(web2)));
        upload(a, web2, "uppic_ht", "javascript:addpic('");
        // After setsx, a back press finishes the screen with RESULT_OK.
        js(web2, "setsx");
        a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }
}
