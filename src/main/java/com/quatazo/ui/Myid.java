/*
 * An ImageSwitcher that downloads an image from a path on the app service and fades it in. setimg
 * builds the full URL, sets fade animations and starts a worker thread. The thread checks the
 * network, downloads and decodes into the bitmap field, then posts message 1. The handler then
 * sets the drawable on the thread that called setimg. That thread must have a Looper, normally the
 * main thread.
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
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class Myid extends ImageSwitcher {

    /**
     * Full URL built in setimg.
     */
    private String pic;
    private Context context;
    /**
     * Written by the worker thread and read by the handler after message 1.
     */
    private Bitmap bitmap;
    private Myid_hh handler;

    public Myid(Context c) {
        super(c);

    }

    public Myid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setimg(String p) {
        // The handler binds to the calling thread's Looper, so setimg must be called from a thread
        // that has one.
        handler = new Myid_hh(this);
        this.context = getContext();
        // For example, p = "img/a.jpg" is appended directly after the service base, with a "/"
        // between them.
        this.pic = "http://app.service.example:8088/" + p;
        setInAnimation(AnimationUtils
                .loadAnimation(context.getApplicationContext(),
                        android.R.anim.fade_in));
        setOutAnimation(AnimationUtils
                .loadAnimation(context.getApplicationContext(),
                        android.R.anim.fade_out));
        // Each call starts a new thread that writes the same bitmap field.
        new readpic_th().start();
    }

    private class readpic_th extends Thread {
        @Override
        public void run() {

            ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cManager.getActiveNetworkInfo();

            // With no active network the thread ends silently and the current image stays.
            if (info != null && info.isAvailable()) {

                try {
                    bitmap = getHttpBitmap(pic);
                    // A null result means download or decode failed. No message is sent, so the
                    // previous image remains.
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
     * Returns null on any exception, with the error logged. Only the connect timeout (6 s) is set.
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
            InputStream is = conn.getInputStream();// 得到输入流

            BitmapFactory.Options opt = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel and has no alpha. A 100×100 image takes 20,000 bytes
            // instead of 40,000 with ARGB_8888.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            // Returns null when the stream is not a decodable image.
            bitmap = BitmapFactory.decodeStream(is, null, opt);

            is.close();
        } catch (Exception e) {
            e.printStackTrace();

            Log.e("读取网络图片" + url + "错误", e.toString());
        }

        return bitmap;
    }

    /**
     * Holds the view weakly, so a pending message does not keep a detached view alive.
     */
    private static class Myid_hh extends Handler {
        private final WeakReference<Myid> lp_list;

        public Myid_hh(Myid k) {
            lp_list = new WeakReference<Myid>(k);
        }

        @Override
        public void handleMessage(Message msg) {
            Myid ka = lp_list.get();
            if (ka != null) {
                switch (msg.what) {
                    case 1:

                        // Wraps the bitmap the worker stored, using the view's resources for
                        // density.
                        ka.setImageDrawable(new BitmapDrawable(ka.context.getResources(), ka.bitmap));
                        break;
                    default:
                        // do nothing
                }
            }
        }
    }
}
