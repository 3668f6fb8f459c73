/*
 * Exercises web_layout, the general web screen, through the page bridge that the tests call with
 * js. It covers picture and voice uploads, avatar cropping, login, the bridge calls that open
 * other screens, and the results the screen returns. Its static helpers picture, pick and
 * lastScript are shared with WebLayout2Test. An upload test makes a bridge call that opens the
 * picture menu gc2_layout and answers the activity the chosen row started, which Robolectric never
 * runs. It then waits for the script the screen loads into the page with the server's answer, and
 * checks the file the server stored.
 */
package com.quatazo.zy2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.quatazo.AppTest;
import com.quatazo.db.ly_db;
import com.quatazo.session.Session;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class WebLayoutTest extends AppTest {

    private static final String SITE = "http://app.example:8088/";

    /** A gallery picture: under Robolectric's native graphics it is 100 px wide. */
    static Uri picture() {
        // Makes sure the Session.Root_Url folder exists, as the voice test also does before
        // writing there.
        new File(Session.Root_Url).mkdirs();
        return Uri.parse("content://media/external/images/media/1");
    }

    /** Picks menu row n of the picture menu and answers the screen it starts with data. */
    static void pick(Activity a, int n, Intent data) {
        // Fails at once if the menu isn't showing, so callers wait for gc2_layout before calling.
        assertTrue(shown(a.findViewById(R.id.gc2_layout)));
        ((ViewGroup) a.findViewById(R.id.gc2_main_layout)).getChildAt(n).performClick();
        // This is null if the row started nothing, and the next line then fails with
        // NullPointerException.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    /**
     * Polls until the WebView's last loaded address starts with prefix, then returns the whole
     * address. The null check comes first, so polling before any load doesn't throw.
     */
    static String lastScript(WebView web, String prefix) throws Exception {
        waitFor(() -> lastUrl(web) != null && lastUrl(web).startsWith(prefix));
        return lastUrl(web);
    }

    @Test
    public void galleryPhotoIsUploadedAndAdded() throws Exception {
        Session.tel = "13900000002";
        web_layout a = open(web_layout.class, SITE + "school/ans.jsp", "页面");
        WebView web = a.findViewById(R.id.web_web);
        // oppic with "77" opens the picture menu; row 1 is answered with the gallery picture.
        js(web, "oppic", "77");
        waitFor(() -> shown(a.findViewById(R.id.gc2_layout)));
        pick(a, 1, new Intent().setData(picture()));
        assertFalse(shown(a.findViewById(R.id.gc2_layout)));
        // The screen answers with addwt('3','path','');. The path starts after the 22-character
        // "javascript:addwt('3','" and ends at "','');", so "javascript:addwt('3','up/4.jpg','');"
        // gives up/4.jpg.
        String script = lastScript(web, "javascript:addwt('3','up/");
        String url = script.substring("javascript:addwt('3','".length(), script.indexOf("','');"));
        // The stored upload decodes to the picture's own width of 100 px, so the gallery picture
        // keeps its width.
        assertEquals(100, BitmapFactory.decodeFile(backend.stored(url).toString()).getWidth());
        // The wait layout gc_layout is closed once the upload has been answered.
        assertFalse(shown(a.findViewById(R.id.gc_layout)));
    }

    @Test
    public void cameraPhotoIsScaledTo400PxForAWrittenAnswerAndAMissingOneIsTold() throws Exception {
        web_layout a = open(web_layout.class, SITE + "school/ans.jsp", "页面");
        WebView web = a.findViewById(R.id.web_web);
        js(web, "oppic2", "77", "t");
        waitFor(() -> shown(a.findViewById(R.id.gc2_layout)));
        ((ViewGroup) a.findViewById(R.id.gc2_main_layout)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes an 800 by 600 JPEG at the output path before answering, and passes null
        // data because the screen reads the photo from that file.
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(out.getPath()));
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        String script = lastScript(web, "javascript:addwt('3','up/");
        String url = script.substring("javascript:addwt('3','".length(), script.indexOf("','');"));
        // The 800 px photo comes back 400 px wide, so this oppic2 call scales the width down to
        // 400.
        assertEquals(400, BitmapFactory.decodeFile(backend.stored(url).toString()).getWidth());

        js(web, "oppic2", "77", "t");
        waitFor(() -> shown(a.findViewById(R.id.gc2_layout)));
        ((ViewGroup) a.findViewById(R.id.gc2_main_layout)).getChildAt(0).performClick();
        // Deleting the output file before answering leaves the screen nothing to read, so it shows
        // the read failure toast instead of uploading.
        new File(out.getPath()).delete();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("读取图片失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void croppedAvatarIsUploadedAndALaterPhotoIsNotCropped() throws Exception {
        web_layout a = open(web_layout.class, SITE + "school/my_info_ls.jsp", "页面");
        WebView web = a.findViewById(R.id.web_web);
        js(web, "oppic_tx", "1");
        waitFor(() -> shown(a.findViewById(R.id.gc2_layout)));
        // Session.ifreadtx is cleared so that the wait below can pass only when the avatar step
        // sets it again.
        Session.ifreadtx = false;
        pick(a, 1, new Intent().setData(picture()));
        // After a gallery pick for oppic_tx, the screen starts the crop action. Answering it with
        // RESULT_OK and null data is enough for the screen to go on and set Session.ifreadtx.
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitFor(() -> Session.ifreadtx);

        // A later oppic pick goes straight to the upload script without a crop request in between.
        js(web, "oppic", "77");
        waitFor(() -> shown(a.findViewById(R.id.gc2_layout)));
        pick(a, 1, new Intent().setData(picture()));
        lastScript(web, "javascript:addwt('3','up/");
    }

    @Test
    public void recordedVoiceIsUploadedWithItsLength() throws Exception {
        web_layout a = open(web_layout.class, SITE + "school/ans.jsp", "页面");
        WebView web = a.findViewById(R.id.web_web);
        new File(Session.Root_Url).mkdirs();
        // The screen takes the recording from this fixed path under Session.Root_Url, so the
        // folder must exist before the file is written.
        String path = Session.Root_Url + "tmp_jy.ogg";
        // ShadowMediaPlayer must have media info for the path before the screen reads it. A 3000
        // ms duration becomes the 3 at the end of the script, so the length is sent in whole
        // seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // lystart begins recording with argument "5". The test writes three bytes to the path
        // before lyend, which makes the screen upload the file.
        js(web, "lystart", "5");
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[] {1, 2, 3});
        }
        js(web, "lyend");
        String script = lastScript(web, "javascript:addwt('2','up/");
        assertTrue(script, script.endsWith(".ogg','3');"));

        // The second recording leaves the file empty. The server's upload answers an empty file
        // with the no-file text, and the screen shows it as a toast.
        js(web, "lystart2", "5", "t");
        new FileOutputStream(path).close();
        js(web, "lyend");
        waitForToast("没有收到文件");
    }

    @Test
    public void uploadFailsWithoutTheServer() throws Exception {
        web_layout a = open(web_layout.class, SITE + "school/ans.jsp", "页面");
        js(a.findViewById(R.id.web_web), "oppic", "77");
        waitFor(() -> shown(a.findViewById(R.id.gc2_layout)));
        // The same JVM-wide proxy-port swap as in MainTest makes the upload fail, and the finally
        // block puts the port back.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            pick(a, 1, new Intent().setData(picture()));
            waitForToast("读取信息失败，请检查网络");
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void bridgeLogsInAndOpensScreens() throws Exception {
        web_layout a = open(web_layout.class, SITE + "school/login.jsp", "页面");
        WebView web = a.findViewById(R.id.web_web);
        // login stores the user and loads the index page for that tel. ly_db.readuserid2 then
        // returns the tel and the third argument joined by a comma.
        js(web, "login", "13900000001", "林老师", "1");
        waitFor(() -> (SITE + "/school/l_index.jsp?tel=13900000001&dev=a").equals(lastUrl(web)));
        assertEquals("13900000001,1", new ly_db(a).readuserid2());

        // Each go_to variant starts its own screen class for a result with request code 100,
        // passing SITE plus the relative page path.
        String[][] opens = {{"go_to", "web_layout"}, {"go_to2", "web_layout2"}, {"go_to_cz", "web_cz"}, {"go_to_wk", "wk_web"}};
        for (String[] o : opens) {
            js(web, o[0], "school/b.jsp", "B");
            ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
            assertEquals("com.quatazo.zy2." + o[1], r.intent.getComponent().getClassName());
            assertEquals(SITE + "school/b.jsp", r.intent.getStringExtra("http"));
            assertEquals(100, r.requestCode);
        }
        // go_to_file starts a view of SITE plus the file path rather than a screen for a result.
        js(web, "go_to_file", "f/a.doc");
        assertEquals(SITE + "f/a.doc", nextStarted(a).getDataString());

        // chname writes the new name into whatever TextView Session.Name holds, so the test
        // supplies one and waits for the text.
        TextView name = new TextView(a);
        Session.Name = name;
        js(web, "chname", "林老师2");
        waitFor(() -> "林老师2".contentEquals(name.getText()));

        // go_to_chdc starts a child screen. Its id and tag result comes back as a setdc call with
        // both values in double quotes.
        js(web, "go_to_chdc", "school/dc.jsp", "选词");
        ShadowActivity.IntentForResult chdc = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(chdc.intent, Activity.RESULT_OK, new Intent().putExtra("id", "9").putExtra("tag", "w"));
        assertEquals("javascript:setdc(\"9\",\"w\")", lastUrl(web));
    }

    @Test
    public void pageResultsAndLoginAskReturnOk() throws Exception {
        web_layout child = open(web_layout.class, SITE + "school/dc.jsp", "页面");
        // chdcok sets the result intent with the id the page passes, 9 here.
        js(child.findViewById(R.id.web_web), "chdcok", "9", "w");
        assertEquals("9", shadowOf(child).getResultIntent().getStringExtra("id"));

        web_layout a = open(web_layout.class, SITE + "school/x.jsp", "页面");
        WebView web = a.findViewById(R.id.web_web);
        // finish_l ends with RESULT_CANCELED, or with RESULT_OK once setsx has been called, so
        // each case uses a fresh screen.
        js(web, "finish_l");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        web_layout b = open(web_layout.class, SITE + "school/x.jsp", "页面");
        js(b.findViewById(R.id.web_web), "setsx");
        js(b.findViewById(R.id.web_web), "finish_l");
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());

        web_layout r = open(web_layout.class, SITE + "school/x.jsp", "页面");
        // retok finishes with RESULT_OK on its own.
        js(r.findViewById(R.id.web_web), "retok");
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());

        web_layout c = open(web_layout.class, SITE + "school/x.jsp", "页面");
        // tologin asks in gc3_layout: dhk_r declines and keeps the screen open, while dhk_l
        // finishes it with RESULT_OK.
        js(c.findViewById(R.id.web_web), "tologin");
        waitFor(() -> shown(c.findViewById(R.id.gc3_layout)));
        c.findViewById(R.id.dhk_r).performClick();
        assertFalse(c.isFinishing());
        js(c.findViewById(R.id.web_web), "tologin");
        waitFor(() -> shown(c.findViewById(R.id.gc3_layout)));
        c.findViewById(R.id.dhk_l).performClick();
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
    }

    @Test
    public void topBarFollowsThePage() throws Exception {
        // The top bar follows the page address. create_zy pages hide it, and ls_sycx pages show
        // top_btn2, which opens a titled screen. ans_hd pages load into web2 inside lx_l, while
        // web_web stays hidden.
        web_layout a = open(web_layout.class, SITE + "school/create_zy.jsp?id=1", "页面");
        assertFalse(shown(a.findViewById(R.id.ty_tit_main_l)));

        web_layout b = open(web_layout.class, SITE + "school/ls_sycx.jsp", "页面");
        assertTrue(shown(b.findViewById(R.id.top_btn2)));
        b.findViewById(R.id.top_btn2).performClick();
        assertEquals("提现", nextStarted(b).getStringExtra("tit"));

        web_layout c = open(web_layout.class, SITE + "school/ans_hd.jsp", "页面");
        WebView web2 = c.findViewById(R.id.web2);
        assertTrue(shown(c.findViewById(R.id.lx_l)));
        assertFalse(shown(c.findViewById(R.id.web_web)));
        assertEquals(SITE + "school/ans_hd.jsp", lastUrl(web2));
    }
}
