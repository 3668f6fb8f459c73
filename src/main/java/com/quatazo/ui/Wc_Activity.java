/*
 * Builds a shared screen frame from ty_layout. The frame has a header with title text or an image,
 * two right-hand image buttons and a count badge. It also has a back button, a main content area,
 * a menu panel (gc2_layout), a two-button dialog panel (gc3_layout) and another overlay
 * (gc_layout). onCreate inflates the frame, init_ty binds the views and wires one shared click
 * listener, and then the abstract init_gb lets a subclass fill the content. Subclasses supply the
 * dialog button handlers and may override black, which both the on-screen back button and the
 * hardware back key call. Helpers cover alerts, bitmap loading and scaling, file copying,
 * content-URI paths, timestamps, version lookups and analytics session calls.
 */
package com.quatazo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.quatazo.zy2.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;

 public abstract class Wc_Activity extends Activity {

	public static int Message_index=80;
	
	public String tag;
	//屏幕头部//
	protected LinearLayout top_tit_l,top_num_l,ty_tit_main_l;
	protected TextView top_tit_txt,msg_num;
	protected ImageView top_btn2,top_btn3,top_tit_img;
	//弹窗控制///
	protected LinearLayout dhk_r,dhk_l,dhk_c_l;
	protected TextView dhk_r_txt,dhk_l_txt;
	//主控区控制//
	protected LinearLayout ty_main_l;
	protected LinearLayout black_btn_l,black_btn_l2;
	protected TextView black_btn_txt;
	protected ImageView black_btn,ty_xl_btn;
	protected LayoutInflater inflater;
	//二级菜单///
	protected LinearLayout gc2_main_layout,gc2_closs_layout;
	protected LinearLayout gc2_layout,gc_layout,gc3_layout;
	
	/**
	 * Single listener shared by the frame views registered in init_ty. gc_layout, gc2_layout and
	 * gc3_layout are registered too but match no case, and registering still makes them clickable,
	 * so taps on those overlays stop there instead of reaching views underneath. Tapping
	 * gc2_closs_layout hides the menu panel, the same as Closs_gc2.
	 */
	protected View.OnClickListener _ty_click=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.dhk_r:
				dhk_r_onc();
				break;
			case R.id.dhk_l:
				dhk_l_onc();
				break;
			case R.id.black_btn:
				black();
				break;
			case R.id.ty_xl_btn:
				Open_gc2();
				break;
			case R.id.gc2_closs_layout:
				gc2_layout.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	
	@Override 
    protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState); 
                // requestWindowFeature must run before setContentView, because Android throws when
                // a window feature is requested after content has been added.
                requestWindowFeature(Window.FEATURE_NO_TITLE); 
                setContentView(R.layout.ty_layout);
                inflater=LayoutInflater.from(this);
                // init_ty must come before init_gb, since a subclass's init_gb uses the bound
                // fields and the inflater, for example through Set_Main_info.
                init_ty();
                init_gb();
        } 
	protected abstract void init_gb();
	/**
	 * Each findViewById returns null if ty_layout lacks that id, and the setOnClickListener calls
	 * that follow would then throw, so the ids here and in the layout must stay in step.
	 */
	protected void init_ty(){
		 
		dhk_r_txt=(TextView)findViewById(R.id.dhk_r_txt);
		dhk_l_txt=(TextView)findViewById(R.id.dhk_l_txt);
		dhk_c_l=(LinearLayout)findViewById(R.id.dhk_c_l);
		dhk_r=(LinearLayout)findViewById(R.id.dhk_r);
		dhk_l=(LinearLayout)findViewById(R.id.dhk_l);
		dhk_r.setOnClickListener(_ty_click);
		dhk_l.setOnClickListener(_ty_click);
		
		black_btn_l=(LinearLayout)findViewById(R.id.black_btn_l);
		black_btn_l2=(LinearLayout)findViewById(R.id.black_btn_l2);
		top_tit_l=(LinearLayout)findViewById(R.id.top_tit_l);
		ty_tit_main_l=(LinearLayout)findViewById(R.id.ty_tit_main_l);
		top_num_l=(LinearLayout)findViewById(R.id.top_num_l);
		
		ty_main_l=(LinearLayout)findViewById(R.id.ty_main_l);
		gc2_main_layout=(LinearLayout)findViewById(R.id.gc2_main_layout);
		gc2_closs_layout=(LinearLayout)findViewById(R.id.gc2_closs_layout);
		gc2_closs_layout.setOnClickListener(_ty_click);
		gc2_layout=(LinearLayout)findViewById(R.id.gc2_layout);
		gc3_layout=(LinearLayout)findViewById(R.id.gc3_layout);
		gc2_layout.setOnClickListener(_ty_click);
		gc3_layout.setOnClickListener(_ty_click);
		gc_layout=(LinearLayout)findViewById(R.id.gc_layout);
		gc_layout.setOnClickListener(_ty_click);
		black_btn=(ImageView)findViewById(R.id.black_btn);
		black_btn.setOnClickListener(_ty_click);
		top_tit_img=(ImageView)findViewById(R.id.top_tit_img);
		ty_xl_btn=(ImageView)findViewById(R.id.ty_xl_btn);
		msg_num=(TextView)findViewById(R.id.msg_num);
		top_tit_txt=(TextView)findViewById(R.id.top_tit_txt);
		top_btn2=(ImageView)findViewById(R.id.top_btn2);
		top_btn3=(ImageView)findViewById(R.id.top_btn3);
		black_btn_txt=(TextView)findViewById(R.id.black_btn_txt);
		ty_xl_btn.setOnClickListener(_ty_click);
		
	}
	 protected void Hidden_top(){
		 ty_tit_main_l.setVisibility(View.GONE);
	 }
	 protected void Open_top(){
		 ty_tit_main_l.setVisibility(View.VISIBLE);
	 }
	 /**
	  * INVISIBLE rather than GONE, so the button keeps its space and the header does not shift.
	  */
	 public void Hidden_black_btn(){
		 black_btn.setVisibility(View.INVISIBLE);
	 }
	 protected void Set_btn_txt(String str){
		 black_btn_l.setVisibility(View.GONE);
		 black_btn_l2.setVisibility(View.VISIBLE);
		 black_btn_txt.setText(str);
	 }
	 /**
	  * Swaps the title layout for plain text; a later Set_Tit_Img with a nonzero id hides this
	  * text again.
	  */
	 public void Set_tit_txt(String str){
		 top_tit_l.setVisibility(View.GONE);
		 top_tit_txt.setVisibility(View.VISIBLE);
		 top_tit_txt.setText(str);
	 }
	 protected void Open_xl_btn(){
		 ty_xl_btn.setVisibility(View.VISIBLE);
	 }
	 /**
	  * The default back action closes the activity; overriding it changes both the on-screen back
	  * button and the hardware back key.
	  */
	 protected void black(){
		 finish();
	 }
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
	          // Returning true consumes the key, so the framework's own back handling, which would
	          // finish the activity, never runs and black decides instead.
	          if (keyCode == KeyEvent.KEYCODE_BACK) { 
	        	  black();
	              return true; 
	          } else { 
	              return super.onKeyDown(keyCode, event); 
	          } 
		}
	protected abstract void dhk_r_onc();
	protected abstract void dhk_l_onc();
	protected void Open_gc2(){
		
		gc2_layout.setVisibility(View.VISIBLE);
	}
	/**
	 * Shows the dialog panel with v as its body and lb and rb as the left and right button labels,
	 * whose taps come back through dhk_l_onc and dhk_r_onc. Earlier body views are removed first
	 * so that repeated calls do not stack. v must not already have a parent, since addView throws
	 * in that case.
	 */
	public void Open_dhk(View v,String lb,String rb){
		dhk_l_txt.setText(lb);
		dhk_r_txt.setText(rb);
		dhk_c_l.removeAllViews();
		dhk_c_l.addView(v);
		gc3_layout.setVisibility(View.VISIBLE);
		
	}
	protected void Close_dhk(){

		gc3_layout.setVisibility(View.GONE);
	
	}
	protected void Closs_gc2(){
		gc2_layout.setVisibility(View.GONE);
	}
	/**
	 * 0 means no image: the image is hidden with INVISIBLE and the title text is left as it is.
	 * Any other id shows the image and hides the text with GONE.
	 */
	protected void Set_Tit_Img(int imgid){
		
		if(imgid==0){
			top_tit_img.setVisibility(View.INVISIBLE);
		}else{
			top_tit_img.setImageResource(imgid);
			top_tit_img.setVisibility(View.VISIBLE);
			top_tit_txt.setVisibility(View.GONE);
		}
	}
	/**
	 * Adds to gc2_main_layout without clearing it, so items pile up; call RemoveAll_btn first to
	 * rebuild the menu.
	 */
	protected void Add_btn(View view){
		
		view.setLayoutParams(new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.MATCH_PARENT, 
	            LinearLayout.LayoutParams.MATCH_PARENT));
		gc2_main_layout.addView(view);
		
	}
	protected void RemoveAll_btn(){
		gc2_main_layout.removeAllViews();
	}
	/**
	 * Takes the count as a string, and only the exact string "0" hides the badge, so "00" or ""
	 * still show it. top_btn2 is made visible in both branches.
	 */
	protected void Set_Msg_Num(String num){
		top_btn2.setVisibility(View.VISIBLE);
		if("0".equals(num)){
			msg_num.setText("0");
			top_num_l.setVisibility(View.INVISIBLE);
			msg_num.setVisibility(View.INVISIBLE);
			top_btn2.setOnClickListener(null);
		}else{
			msg_num.setText(num);
			msg_num.setVisibility(View.VISIBLE);
			top_num_l.setVisibility(View.VISIBLE);
			top_btn2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
		}
	}
	/**
	 * imgid 0 hides the button with GONE and leaves any old listener attached; otherwise both the
	 * image and the listener are replaced. Set_RB2 does the same for top_btn3.
	 */
	protected void Set_RB(int imgid, View.OnClickListener _click){
		
		if(imgid==0){
			top_btn2.setVisibility(View.GONE);
		}else{
			top_btn2.setImageResource(imgid);
			top_btn2.setVisibility(View.VISIBLE);
			top_btn2.setOnClickListener(_click);
		}
	}
	protected void Set_RB2(int imgid, View.OnClickListener _click){
		
		if(imgid==0){
			top_btn3.setVisibility(View.GONE);
		}else{
			top_btn3.setImageResource(imgid);
			top_btn3.setVisibility(View.VISIBLE);
			top_btn3.setOnClickListener(_click);
		}
	}
	/**
	 * Appends to ty_main_l, and nothing here clears it, so each call adds below the earlier
	 * content.
	 */
	protected void Set_Main_info(View view){
		view.setLayoutParams(new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.MATCH_PARENT, 
	            LinearLayout.LayoutParams.MATCH_PARENT));
		ty_main_l.addView(view);
	}
	protected void Set_Main_info(int ID){
		// Inflating with a null root drops the layout params of the XML root, which is why they
		// are set explicitly on the next line.
		View view=inflater.inflate(ID, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.MATCH_PARENT, 
	            LinearLayout.LayoutParams.MATCH_PARENT));
		ty_main_l.addView(view);
	}
	/**
	 * Same null-root inflation as Set_Main_info: the returned view has no layout params until the
	 * caller sets them or adds it to a parent.
	 */
	protected View Read_XML(int ID){
		return inflater.inflate(ID, null);
	}
	/**
	 * Shows the gc_layout overlay; Closs_Wint hides it.
	 */
	protected void Open_Wint(){
		
		gc_layout.setVisibility(View.VISIBLE);
	}
	public void Closs_Wint(){
		
		gc_layout.setVisibility(View.GONE);
	}
	 
    /**
     * url is a file path. bl scales both sides, e.g. 0.5 turns an 800x600 image into 400x300. The
     * decoded source is recycled unless it is the returned bitmap (a scale of 1 hands it back), so
     * only the returned bitmap may be used. null when the file is missing or not an image.
     */
    protected Bitmap getBitmapFromUrl(String url,float bl){  
    	BitmapFactory.Options opts = new BitmapFactory.Options();            
    	opts.inJustDecodeBounds = true; 
        Bitmap  bitmap = BitmapFactory.decodeFile(url);  
        if (bitmap == null) return null;
        opts.inJustDecodeBounds = false;  
        int mWidth = bitmap.getWidth();  
        int mHeight = bitmap.getHeight();  
        Matrix matrix = new Matrix();  
        matrix.postScale(bl, bl);  
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, mWidth, mHeight, matrix, true);  
        if (newBitmap != bitmap) bitmap.recycle();  
        return newBitmap;  
    }  
  
    /**
     * bitmap is not recycled here, so the caller keeps ownership of it.
     */
    protected void saveScalePhoto(Bitmap bitmap ,String fileName){  
            FileOutputStream fos = null;  
    try {  
        fos = new FileOutputStream(fileName);  
        // Writes JPEG at quality 90 and replaces any file at fileName. Failures are only printed, so
        // the caller cannot tell whether the file was written.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);  
    } catch (FileNotFoundException e) {  
        e.printStackTrace();  
    } finally {  
        // fos is null only when opening the file failed, and then there is nothing to flush or
        // close.
        if (fos != null) {
        try {  
            fos.flush();  
            fos.close();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        }
    }  
    }
    /**
     * Info alert with a single button that only dismisses it.
     */
    public void TS(String txt){
    	 AlertDialog.Builder builder = new AlertDialog.Builder(this);   
         builder.setTitle("提示");   
         builder.setPositiveButton("确定",null);   
         builder.setIcon(android.R.drawable.ic_dialog_info);
         builder.setMessage(txt);
         builder.show();
    }
    /**
     * onc is attached to the negative button, which carries the confirm label, so it runs when the
     * user confirms. The positive button carries the cancel label and only dismisses. Their
     * placement on screen follows the platform's order for positive and negative buttons.
     */
    public void TS2(String txt,DialogInterface.OnClickListener onc){
      	 AlertDialog.Builder builder = new AlertDialog.Builder(this);   
           builder.setTitle("提示");   
           builder.setNegativeButton("确定",onc);  
           builder.setPositiveButton("取消",null); 
           builder.setIcon(android.R.drawable.ic_dialog_info);
           builder.setMessage(txt);
           builder.show();
      }
    //根据Uri获取文件绝对路径
    protected String getRealFilePath( final Context context, final Uri uri ) {  
        if ( null == uri ) return null;  
        final String scheme = uri.getScheme();  
        String data = null;  
        if ( scheme == null )  
                data = uri.getPath();  
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {  
                data = uri.getPath();  
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {  
                // The cursor is closed only when it is non-null, which covers a provider that
                // returns no cursor.
                Cursor cursor = context.getContentResolver().query( uri, new String[] { ImageColumns.DATA }, null, null, null );  
                if ( null != cursor ) {  
                        if ( cursor.moveToFirst() ) {  
                                int index = cursor.getColumnIndex( ImageColumns.DATA );  
                                if ( index > -1 ) {  
                                        data = cursor.getString( index );  
                                }  
                        }  
                        cursor.close();  
                }  
        }  
        return data;  
   }  
    /**
     * Date only, using the device's default time zone and locale, as zero-padded year-month-day.
     */
    protected String getNowtimeTwo(){
		
		Calendar rightNow = Calendar.getInstance();
		SimpleDateFormat fmt =new SimpleDateFormat("yyyy-MM-dd"); 
		String sysDatetime=fmt.format(rightNow.getTime());
		return(sysDatetime);
	}
    /**
     * Blocks until the download finishes, so call it from a background thread. Any failure returns
     * null: exceptions are caught, and decodeStream returns null for a body that is not an image.
     */
    public Bitmap getHttpBitmap(String url) {  
    	 URL myFileURL;  
         Bitmap bitmap=null;  
         try{  
            myFileURL = new URL(url);  
          
             HttpURLConnection conn = (HttpURLConnection)myFileURL.openConnection();
             //设置超时间为6秒  
             conn.setConnectTimeout(6000);  
             conn.setDoInput(true);
             conn.setUseCaches(false);
             conn.connect();
             InputStream is = conn.getInputStream();  
             bitmap = BitmapFactory.decodeStream(is);  
             is.close();  
         } catch(Exception e){  
             e.printStackTrace();  
         }  
         return bitmap;
       }  
    /**
     * Copies s to t with one transferTo call. If t cannot be read, for example because it is
     * missing, it is created first, and the FileOutputStream then truncates any existing contents.
     * Errors are only printed, so the caller gets no signal that a copy failed.
     */
    protected void fileChannelCopy( File s,File t) { 
    	FileInputStream fi=null;
    	FileOutputStream fo=null;
        FileChannel in = null; 
        FileChannel out = null; 
            try {
            	if(!t.canRead()){
            		t.createNewFile();
            	}
            	fi = new FileInputStream(s); 
            	fo = new FileOutputStream(t); 
				in = fi.getChannel();//得到对应的文件通道 
	            out = fo.getChannel();//得到对应的文件通道 
	            in.transferTo(0, in.size(), out);//连接两个通道，并且从in通道读取，然后写入out通道 
			} catch (IOException e) {
				e.printStackTrace();
			} 
            finally{
            	try{
            		if(fi!=null) fi.close(); 
    	            if(in!=null) in.close(); 
    	            if(fo!=null) fo.close(); 
    	            if(out!=null) out.close(); 
            	}catch (IOException e) {
    				e.printStackTrace();
    			} 
            }

    }  
    /**
     * versionCode of this package, or 0 if the lookup throws.
     */
    public int getVersion() {  
        int i = 0;  
        try {  
            PackageManager manager = this.getPackageManager();  
            PackageInfo info = manager.getPackageInfo(  
                    this.getPackageName(), 0);  
              
            i = info.versionCode;  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return i;  
    } 
    /**
     * versionName of this package, falling back to "Beta" if the lookup throws.
     */
    public String getVersion2() {  
        String i ="Beta";  
        try {  
            PackageManager manager = this.getPackageManager();  
            PackageInfo info = manager.getPackageInfo(  
                    this.getPackageName(), 0);  
              
           i = info.versionName  ;
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return i;  
    } 
    /**
     * Timestamp to the second with a dash between every field (year-month-day-hour-minute-second,
     * 24-hour clock) and no spaces or colons. The non-lenient flag affects only parsing, not this
     * format call.
     */
    public String getDayTime(){
    	SimpleDateFormat format;
        Calendar calender;
        calender = Calendar.getInstance();
        format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        format.setLenient(false);
        String datetime=format.format(calender.getTime());
        return(datetime);
    }
	 @Override
	    public void onResume() {
	        super.onResume();
	        // Paired with MobclickAgent.onPause below so the analytics SDK can bracket each
	        // visible session; a subclass that overrides either method must call super.
	        MobclickAgent.onResume(this);

	    }
	    @Override
	    public void  onPause() {
	        super.onPause();
	        MobclickAgent.onPause(this);
	    }
}
