/*
 * Hosts a WebView start page inside a shared title-bar layout, links the page's JavaScript to
 * native screens, and shows a two-button dialog overlay. onCreateView creates the database helper
 * and message handler, inflates the root view, then calls init_gb, which finds the views,
 * configures the WebView and loads a start page chosen from the Session phone and role values. The
 * JavaScript bridge methods run on the WebView's bridge thread, so login and tologin post messages
 * to pageHandler, which does the UI work on the main thread. The tag field records what the dialog
 * is asking, decides what its left button does, and is reset to "exit" after each button press.
 */
package com.quatazo.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatazo.db.ly_db;
import com.quatazo.session.Session;
import com.quatazo.zy2.Main2;
import com.quatazo.zy2.R;
import com.quatazo.zy2.ly;
import com.quatazo.zy2.msg_list;
import com.quatazo.zy2.web_cz;
import com.quatazo.zy2.web_layout;
import com.quatazo.zy2.web_layout2;

import java.lang.ref.WeakReference;

public class Main_page_w extends Fragment {

    /**
     * Created in onCreateView before the page loads, because the bridge's login and tologin post
     * to it.
     */
    private Main_page_w_hh pageHandler;


    protected TextView top_tit_txt;

    protected LinearLayout dhk_l;
    protected LinearLayout dhk_r;
    protected TextView dhk_r_txt;
    protected TextView dhk_l_txt;
    /**
     * Dialog mode: "exit", "update" or "login". dhk_l_onc picks its action from this value, and
     * both buttons set it back to "exit".
     */
    public String tag = "exit";
    /**
     * Opened with an ACTION_VIEW intent when the dialog's left button is pressed in "update" mode.
     */
    public static final String DOWNLOAD_URL = "http://203.0.113.10:8592/download/download/android/yxzy.apk";
    protected LinearLayout dhk_c_l;

    /**
     * Container that the inflated web layout is added to at run time.
     */
    private LinearLayout ty_main_l;


    /**
     * Root view from onCreateView. The private findViewById searches only this view, so lookups
     * work only after inflation.
     */
    private View v;
    protected LinearLayout gc_layout;
    protected LinearLayout gc3_layout;

    private ImageView black_btn;
    protected ImageView top_btn2;
    private LayoutInflater inflater;


    public WebView web;

    @Override
    public View onCreateView(LayoutInflater inf,
                             ViewGroup container, Bundle savedInstanceState) {
        // The db and the handler are set up before init_gb because loading the page can lead to
        // bridge calls that use both.
        db = new ly_db(getActivity());
        pageHandler = new Main_page_w_hh(this);
        inflater = inf;
        // The root is null here, so the layout is inflated without a parent.
        v = inflater.inflate(R.layout.ty_layout, null);
        init_gb();

        return v;
    }


    private ly_db db;

    /**
     * Runs once from onCreateView. ty_main_l must be found before the web layout is added to it,
     * and web_web is found only after that addView, since lookups go through the root view.
     */
    private void init_gb() {//控件初始化
        ty_main_l = (LinearLayout) findViewById(R.id.ty_main_l);

        gc3_layout = (LinearLayout) findViewById(R.id.gc3_layout);
        gc_layout = (LinearLayout) findViewById(R.id.gc_layout);
        // A listener makes the wait overlay clickable, so it absorbs taps. _ty_click has no case
        // for this view, so those taps do nothing.
        gc_layout.setOnClickListener(_ty_click);

        top_btn2 = (ImageView) findViewById(R.id.top_btn2);
        // top_btn2 must be assigned before this call, because Set_RB changes it. The button opens
        // Main2's right panel.
        Set_RB(R.drawable.list, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Main2) (v.getContext())).showRight();
            }
        });


        dhk_r_txt = (TextView) findViewById(R.id.dhk_r_txt);
        dhk_l_txt = (TextView) findViewById(R.id.dhk_l_txt);
        dhk_c_l = (LinearLayout) findViewById(R.id.dhk_c_l);

        dhk_r = (LinearLayout) findViewById(R.id.dhk_r);
        dhk_l = (LinearLayout) findViewById(R.id.dhk_l);
        dhk_r.setOnClickListener(_ty_click);
        dhk_l.setOnClickListener(_ty_click);
        // gc3_layout is the dialog overlay. As with gc_layout, its taps are absorbed without any
        // action.
        gc3_layout.setOnClickListener(_ty_click);
        black_btn = (ImageView) findViewById(R.id.black_btn);
        black_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Main2) (v.getContext())).black();
            }
        });
        top_tit_txt = (TextView) findViewById(R.id.top_tit_txt);
        top_tit_txt.setText("放学啦");

        View webv = inflater.inflate(R.layout.web, null);

        webv.setLayoutParams(new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        ty_main_l.addView(webv);
        // Found only now, because web_web exists in the root tree only after the addView above.
        web = (WebView) findViewById(R.id.web_web);
        web.setBackgroundColor(Color.WHITE);
        web.getSettings().setJavaScriptEnabled(true);
        // Makes the webjs methods reachable from page script as the global object "zy".
        web.addJavascriptInterface(new webjs(), "zy");
        web.getSettings().setPluginState(PluginState.ON);

        web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        web.setWebChromeClient(new WebChromeClient());
        web.getSettings().setAppCacheEnabled(true);
        web.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Replaces the white background set a few lines above.
        web.setBackgroundColor(Color.TRANSPARENT);

        web.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links to the app service (http, same host, port 8088) load in this WebView. Any
                // other link goes to the system as ACTION_VIEW. Returning true means the WebView
                // never follows a link on its own. For example, an https link to the same host
                // fails the scheme check and opens externally.
                Uri uri = Uri.parse(url);
                if (isAppPage(uri)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        // If no app can handle the link, the error is only logged and the current
                        // page stays.
                        e.printStackTrace();
                    }
                }
                return true;
            }

        });


        // The start page loads only when a network is available. Otherwise a toast is shown and
        // the WebView stays empty.
        ConnectivityManager cManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            // When tel is null or "0", the s_index page still loads. String concatenation turns a
            // null tel into the text "tel=null".
            if (Session.tel == null || "0".equals(Session.tel)) {

                web.loadUrl("http://app.service.example:8088//school/s_index.jsp?tel=" + Session.tel + "&dev=a");
            } else {
                // Role "2" loads s_index, "1" loads l_index and "4" loads j_index under school2.
                // Any other role loads nothing.
                if ("2".equals(Session.tag)) {
                    web.loadUrl("http://app.service.example:8088//school/s_index.jsp?tel=" + Session.tel + "&dev=a");

                } else if ("1".equals(Session.tag)) {
                    web.loadUrl("http://app.service.example:8088//school/l_index.jsp?tel=" + Session.tel + "&dev=a");
                } else if ("4".equals(Session.tag)) {
                    web.loadUrl("http://app.service.example:8088//school2/j_index.jsp?tel=" + Session.tel + "&dev=a");
                }
            }
        } else {
            Toast t = Toast.makeText(getActivity(), "网络未连接……", Toast.LENGTH_SHORT);
            t.show();

        }

    }

    /**
     * Methods exposed to page script. Values come from Session; navigation opens activities, and
     * the login results are handed to pageHandler.
     */
    private final class webjs {
        @JavascriptInterface
        public String gettel() {
            // Returns an empty string instead of null, so the script always receives a string.
            String r = "";
            if (Session.tel != null) {
                r = Session.tel;
            }

            return r;
        }

        @JavascriptInterface
        public String gettag() {
            String r = "";
            if (Session.tag != null) {
                r = Session.tag;
            }
            return r;
        }

        @JavascriptInterface
        public void end() {

        }

        @JavascriptInterface
        public void go_to(String url, String tit) {//打开界面地址tit
            Intent intent = new Intent();
            intent.putExtra("http", "http://app.service.example:8088/" + url);
            intent.putExtra("tit", tit);
            intent.setClass(getActivity(), web_layout.class);
            // Every result-returning launch in this bridge uses request code 888, so results
            // cannot be told apart by code.
            startActivityForResult(intent, 888);

        }
        @JavascriptInterface
        public void go_to2(String url, String tit) {//打开界面地址tit
            Intent intent = new Intent();
            intent.putExtra("http", "http://app.service.example:8088/" + url);
            intent.putExtra("tit", tit);
            intent.setClass(getActivity(), web_layout2.class);
            startActivityForResult(intent, 888);

        }

        @JavascriptInterface
        public void go_to_ly() {//留言

            Intent intent = new Intent();

            intent.setClass(getActivity(), ly.class);
            startActivityForResult(intent, 888);

        }

        @JavascriptInterface
        public void go_to_cz(String url, String tit) {

            Intent intent = new Intent();
            intent.putExtra("http", "http://app.service.example:8088/" + url);
            intent.putExtra("tit", tit);
            intent.setClass(getActivity(), web_cz.class);
            startActivityForResult(intent, 888);

        }
        @JavascriptInterface
        public void go_to_wz() {

            Intent intent = new Intent();
            // Fixed extras: list id "11" and a fixed title, launched without waiting for a result.
            intent.putExtra("id", "11");
            intent.putExtra("tit", "二十四孝");
            intent.setClass(getActivity(), msg_list.class);
            startActivity(intent);

        }

        @JavascriptInterface
        public void alert(String message) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();


        }

        @JavascriptInterface
        public void login(String tel, String name, String tag) {
            db.adduser(tel, tag, name);
            pageHandler.sendMessage(pageHandler.obtainMessage(38, tag));
        }

        @JavascriptInterface
        public void tologin() {
            pageHandler.sendMessage(pageHandler.obtainMessage(39));
        }

    }

    /**
     * Static, holding only a weak reference, so queued messages do not keep the fragment alive. If
     * the fragment has been collected, messages are dropped.
     */
    private static class Main_page_w_hh extends Handler {

        private final WeakReference<Main_page_w> lp_list;

        public Main_page_w_hh(Main_page_w k) {
            lp_list = new WeakReference<Main_page_w>(k);
        }

        @Override
        public void handleMessage(Message msg) {
            Main_page_w ka = lp_list.get();
            if (ka != null) {
                int tag;
                String txt;
                tag = msg.what;
                // obj is a String for codes 1 and 38. For 39 it is null, which the cast allows.
                txt = (String) msg.obj;
                ((Main2) (ka.getActivity())).viewPageFragment.Closs_Wint();
                // Every message first hides the wait overlay of Main2's viewPageFragment. Then 1
                // shows obj as a toast, 18 shows the WebView, 28 shows a load-failure toast, 38
                // calls rer2 and 39 builds the login prompt. Any other code does nothing more.
                if (tag == 1) {
                    Toast t = Toast.makeText(ka.getActivity(), txt, Toast.LENGTH_SHORT);
                    t.show();
                } else if (tag == 18) {//webview加载完毕显示
                    ka.web.setVisibility(View.VISIBLE);
                } else if (tag == 28) {
                    Toast t = Toast.makeText(ka.getActivity(), "加载失败……", Toast.LENGTH_SHORT);
                    t.show();
                } else if (tag == 38) {
                    ((Main2) (ka.getActivity())).rer2();

                } else if (tag == 39) {
                    TextView v = new TextView(ka.getActivity());
                    v.setText("您还未登录，无法进行该操作，请问要登录吗？");
                    v.setLayoutParams(new LinearLayout.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
                    v.setGravity(Gravity.CENTER);
                    v.setTextSize(16);
                    v.setTextColor(0xff878787);

                    TextPaint tp = v.getPaint();
                    tp.setFakeBoldText(true); // 设置加粗
                    // "login" must be set after opening, because the dialog itself does not store
                    // a mode. It makes the left button ("确定") load the login page.
                    ka.Open_dhk(v, "确定", "取消");
                    ka.tag = "login";

                }

            }
        }
    }


    protected void Set_RB(int imgid, OnClickListener _click)//右标题按钮
    {
        if (imgid == 0) {
            top_btn2.setVisibility(View.GONE);
        } else {
            top_btn2.setImageResource(imgid);
            top_btn2.setVisibility(View.VISIBLE);
            top_btn2.setOnClickListener(_click);
        }

    }

    protected OnClickListener _ty_click = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Only the two dialog buttons have cases. Taps on the overlays fall through and do
            // nothing.
            switch (v.getId()) {
                case R.id.dhk_r:
                    dhk_r_onc();
                    break;
                case R.id.dhk_l:
                    dhk_l_onc();
                    break;

            }

        }
    };

    protected void dhk_l_onc() {
        // In "exit" mode, clears Session.thtag and ends the process. "update" opens the download
        // link but leaves the dialog showing. "login" loads the login page and closes the dialog.
        // Any mode except "exit" ends back at "exit".
        if ("exit".equals(tag)) {
            Session.thtag = false;
            System.exit(0);
        } else {
            if ("update".equals(tag)) {
                Uri uri = Uri.parse(DOWNLOAD_URL);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }else if ("login".equals(tag)) {
                web.loadUrl("http://app.service.example:8088//school/login.jsp?dev=a");
                Close_dhk();
            }
            tag = "exit";
        }
    }

    protected void dhk_r_onc() {

        Close_dhk();
        Session.ifcanyd = true;
        Session.ifopen = false;
        tag = "exit";

    }

    public void Open_dhk(View v, String lb, String rb) {
        // Replaces any earlier dialog content with v and sets both button labels. The caller must
        // set tag itself.
        dhk_l_txt.setText(lb);
        dhk_r_txt.setText(rb);
        dhk_c_l.removeAllViews();

        dhk_c_l.addView(v);
        gc3_layout.setVisibility(View.VISIBLE);

    }

    protected void Close_dhk() {
        gc3_layout.setVisibility(View.GONE);

    }

    public void Open_Wint() {

        gc_layout.setVisibility(View.VISIBLE);
    }

    public void Closs_Wint() {

        gc_layout.setVisibility(View.GONE);
    }


    /**
     * Searches the inflated root, so it returns views only after onCreateView has run.
     */
    private View findViewById(int i) {
        return v.findViewById(i);
    }

    private static boolean isAppPage(Uri uri) {
        // All three checks must pass. A URL with no explicit port has port -1, so it is treated as
        // external even on the same host.
        return uri != null
                && "http".equalsIgnoreCase(uri.getScheme())
                && "app.service.example".equalsIgnoreCase(uri.getHost())
                && uri.getPort() == 8088;
    }


}
