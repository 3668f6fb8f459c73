/*
 * An ImageView that downloads a full image URL on a worker thread and then shows it. setimg stores
 * the URL and context, creates the handler on the calling thread and starts the thread. The thread
 * checks the network, downloads and decodes into the bitmap field, and posts message 1. The
 * handler then sets the drawable on the main thread. Unlike Myid, the caller passes the complete
 * URL and the context, and no animation is used.
 */
package com.quatazo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class Top_Img extends ImageView {

    private String pic;
    private Context context;
    private Bitmap bitmap;
    private Top_Img_hh handler;

    public Top_Img(Context c) {
        super(c);

    }

    public Top_Img(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Top_Img(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }

    /**
     * p must be a complete URL, because nothing is prepended. The handler is created here, so this
     * must be called on a thread that has a Looper.
     */
    public void setimg(Context c, String p) {
        this.pic = p;
        this.context = c;
        handler = new Top_Img_hh(this);


        // A new thread starts on every call. All threads share the pic and bitmap fields.
        new readpic_th().start();
    }

    private class readpic_th extends Thread {
        @Override
        public void run() {

            ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cManager.getActiveNetworkInfo();

            // With no active network nothing is loaded and the current image stays.
            if (info != null && info.isAvailable()) {

                try {
                    bitmap = getHttpBitmap(pic);
                    // On failure the bitmap is null, so no message is sent and the view does not
                    // change.
                    if (bitmap != null) {
                        handler.sendMessage(handler.obtainMessage(1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null on any exception. Only the connect timeout (6 s) is set.
     */
    public Bitmap getHttpBitmap(String url) { // 获得网络获取的bitmap流并解析成
        // bitmap
        URL myFileURL;
        Bitmap bitmap = null;

        try {

            myFileURL = new URL(url);
            // 获得连接
            HttpURLConnection conn = (HttpURLConnection) myFileURL
                    .openConnection();// 强制类型转换
            conn.setConnectTimeout(6000);// 设置超时时间
            conn.setDoInput(true);
            conn.setUseCaches(false);// 不缓存
            // getInputStream would also connect; calling connect explicitly first changes nothing.
            conn.connect();//连接
            InputStream is = conn.getInputStream();// 得到输入流

            BitmapFactory.Options opt = new BitmapFactory.Options();
            // RGB_565 halves memory compared with ARGB_8888 but drops transparency. A 200×100
            // image takes 40,000 bytes.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            bitmap = BitmapFactory.decodeStream(is, null, opt);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();

        }

        return bitmap;
    }

    /**
     * Holds the view weakly, so a late message after the view is gone is dropped.
     */
    private static class Top_Img_hh extends Handler {
        private final WeakReference<Top_Img> lp_list;

        public Top_Img_hh(Top_Img k) {
            lp_list = new WeakReference<Top_Img>(k);
        }

        @Override
        public void handleMessage(Message msg) {
            Top_Img ka = lp_list.get();
            if (ka != null) {
                switch (msg.what) {
                    case 1:

                        // Uses the context given to setimg to get resources for the drawable.
                        ka.setImageDrawable(new BitmapDrawable(ka.context.getResources(), ka.bitmap));
                        break;
                    default:
                        // do nothing
                }
            }
        }
    }
}
