/*
 * Shows a paged list of messages for the id passed in the launching intent, with an optional
 * search term. Each page is fetched by a read_th worker thread, which stores the parsed response
 * in the shared json field and then posts a message code to msg_list_hh. The handler runs on the
 * main thread, fills the header and rows, and decides whether the next bottom scroll may load
 * another page. now_page, max_page and iffy are shared by the search button, the scroll listener,
 * the worker and the handler. Tapping the header or a row opens web_layout for that item's pid.
 */
package com.quatazo.zy2;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.quatazo.bean.Json_bean;
import com.quatazo.session.Session;
import com.quatazo.ui.BorderScrollView;
import com.quatazo.ui.Myid;
import com.quatazo.ui.Wc_Activity;
import com.quatazo.web.WebTool;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 留言列表
 */
public class msg_list extends Wc_Activity {

    private String id ;
    private String t ;
    private BorderScrollView msg_s ;
    /**
     * Written by the worker thread just before it posts 200, then read by the handler when it
     * builds the rows.
     */
    private Json_bean json ;
    private msg_list_hh lh ;
    private int now_page=1 ;//当前页
    private int max_page ;//最大页
    /**
     * Cleared as soon as a page load starts, so repeated bottom events during one fetch start only
     * one thread; set again only by the handler.
     */
    private boolean iffy=false ;//能继续读取为true
    private FrameLayout top_fl ;
    private Myid top ;
    private TextView top_tit ;
    private LinearLayout list ;
    private EditText find_t ;
    private TextView find_b ;


    @Override
    protected void dhk_l_onc() {
    }

    @Override
    protected void dhk_r_onc() {
    }

    @Override
    protected void init_gb() {
        id=(String)getIntent().getSerializableExtra("id") ;
        String tit=(String)getIntent().getSerializableExtra("tit") ;
        Set_tit_txt(tit);
        Set_Main_info(R.layout.msg_list);
        lh=new msg_list_hh(this);
        msg_s=(BorderScrollView)findViewById(R.id.msg_s);
        top_fl=(FrameLayout)findViewById(R.id.top_fl);
        find_t=(EditText)findViewById(R.id.find_t);
        find_b=(TextView)findViewById(R.id.find_b);
        find_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new search restarts at page 1 and clears the header and rows before the fetch,
                // so results never mix with the previous query.
                t=find_t.getText().toString() ;
                now_page=1 ;
                top.setImageResource(R.drawable.no_pic2);
                top_tit.setText("");
                list.removeAllViews() ;
                Open_Wint();
                new read_th().start() ;
            }
        });

        top=(Myid)findViewById(R.id.top);
        top_tit=(TextView)findViewById(R.id.top_tit);
        list=(LinearLayout) findViewById(R.id.list);
        top.setFactory(vf);
        msg_s.setOnBorderListener(new BorderScrollView.OnBorderListener() {
            @Override
            public void onTop() {

            }

            @Override
            public void onBottom() {
                if(iffy)
                {
                    // The page is advanced before the fetch; the handler rolls it back if the
                    // fetch fails.
                    now_page++ ;
                    iffy=false ;
                    new read_th().start() ;
                }
            }
        });
        // The first load runs with t still unset, so no search term is applied.
        Open_Wint();
        new read_th().start() ;
    }

    /**
     * Shared by the header image and every row image to create an ImageView that fills its parent
     * and stretches the picture with FIT_XY.
     */
    private ViewSwitcher.ViewFactory vf = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {
            ImageView iv = new ImageView(msg_list.this);
            iv.setAdjustViewBounds(true);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.FILL_PARENT));
            return iv;
        }
    } ;

    //读取留言列表
    protected class read_th extends Thread
    {
        @Override public void run() {
            ConnectivityManager conn_cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo cm_info = conn_cm.getActiveNetworkInfo();
            // With no active or available network, no request is made and the handler shows a
            // notice instead.
            if (cm_info != null&&cm_info.isAvailable())
            {
                Map<String,String> params=new HashMap<String,String>();
                params.put("id",id) ;
                params.put("t",t) ;
                params.put("curpage",String.valueOf(now_page)) ;
                params.put("dev","a") ;
                WebTool wt=new WebTool();
                try {
                    String re=wt.inputStream2String(wt.doPost("http://app.msgboard.example:8088/i/ly/get_msg_list.jsp", params, null));

                    json=new Json_bean(re) ;
                    // Any r value other than "0" is passed to the handler as the text to display.
                    if("0".equals(json.getString("r")))
                    {
                        lh.sendMessage(lh.obtainMessage(200));
                    }else{
                        lh.sendMessage(lh.obtainMessage(1,json.getString("r")));
                    }
                } catch (Exception e) {

                    Log.e("e",e.toString());
                    lh.sendMessage(lh.obtainMessage(1,"读取信息失败，请检查网络"));
                }

            }else{
                lh.sendMessage(lh.obtainMessage(1, "网络未连接"));
            }
        }
    }


    //绑定handler
    protected static class msg_list_hh extends Handler
    {
        /**
         * A weak reference lets the activity be collected while messages are still queued; if it
         * is gone, the message is dropped.
         */
        private final WeakReference<msg_list> lp_list ;
        public msg_list_hh(msg_list k)
        {
            lp_list=new WeakReference<msg_list>(k) ;
        }
        @Override
        public void handleMessage(Message msg) {
            msg_list ka=lp_list.get() ;
            if(ka!=null)
            {
                final int tag=msg.what ;
                final String txt=(String)msg.obj ;
                // The waiting indicator is closed for every message code, whether it reports
                // success or failure.
                ka.Closs_Wint();
                if(tag==1)
                {
                    // A failed first page leaves iffy false, so scrolling cannot retry it; only
                    // the search button starts a new load.
                    if(ka.now_page>1)
                    {//later page failed: the next bottom scroll asks for it again
                        ka.now_page-- ;
                        ka.iffy=true ;
                    }
                    Toast t=Toast.makeText(ka, txt, Toast.LENGTH_SHORT);
                    t.show() ;
                }else if(tag==200)
                {
                    try {
                        ArrayList<JSONObject> list=ka.json.Get_Arr("list") ;
                        if(list.size()>0)
                        {
                            int start=0 ;
                            // Only page 1 fills the header from item 0 and reads max_page; start=1
                            // keeps that item out of the rows.
                            if(ka.now_page==1)
                            {//第一页
                                ka.top.setImageResource(R.drawable.no_pic2);
                                ka.top_tit.setText("");
                                ka.list.removeAllViews() ;
                                JSONObject j=list.get(0) ;
                                start=1 ;
                                ka.top.setimg(j.getString("mainimg"));
                                ka.top_tit.setText(j.getString("stitle"));
                                ka.max_page=ka.json.getInt("max_page") ;
                                ka.top_fl.setTag(j.getString("pid"));	
                                ka.top_fl.setOnClickListener(ka.onc);
                            }
                            // Later pages are appended to the rows already shown instead of
                            // replacing them.
                            for(int i=start;i<list.size();i++)
                            {
                                JSONObject j=list.get(i) ;
                                View v=ka.Read_XML(R.layout.msg_item);
                                Myid iv=(Myid)v.findViewById(R.id.is) ;
                                iv.setFactory(ka.vf);
                                iv.setImageResource(R.drawable.no_pic2);
                                TextView tt=(TextView)v.findViewById(R.id.tit1) ;
                                tt.setText(j.getString("stitle"));

                                TextView t2=(TextView)v.findViewById(R.id.tit2) ;
                                t2.setText(j.getString("txt")) ;
                                v.setTag(j.getString("pid"));
                                v.setOnClickListener(ka.onc);
                                ka.list.addView(v);
                                iv.setimg(j.getString("mainimg"));
                            }
                            // For example, with max_page 3, pages 1 and 2 set iffy again, but page
                            // 3 leaves it false and loading stops. An empty list, or an exception
                            // while building rows, also leaves it false.
                            if(ka.now_page<ka.max_page)
                            {
                                ka.iffy=true ;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }
    private View.OnClickListener onc=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i=new Intent() ;
            // The pid kept in the clicked view's tag and the session tel are URL-encoded before
            // being placed in the query string.
            i.putExtra("http", "http://app.msgboard.example:8088/ly/wz_info.jsp?id="+enc(v.getTag().toString())+"&tel="+enc(String.valueOf(Session.tel))+"&dev=a") ;
            i.putExtra("tit","资讯") ;
            i.setClass(v.getContext(), web_layout.class);
            msg_list.this.startActivity(i);
        }
    } ;

    /**
     * UTF-8 is always supported, so the fallback that returns the raw string does not run in
     * practice.
     */
    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

}
