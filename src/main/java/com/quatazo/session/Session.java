/*
 * Static fields that every screen reads and writes directly, with no copying or locking, so a
 * value set on one screen is seen by all others for the life of the process. AppTest clears the
 * user fields before each test and clears thtag after it.
 */
package com.quatazo.session;

import android.os.Environment;
import android.widget.TextView;

import com.quatazo.bean.Json_bean;

/**
 * The app's shared state: the saved user, the menu's name view, flags read across screens and the
 * last server answer.
 */
public class Session {

	// 当前用户：电话、名称、角色（"1" 老师, "2" 学生, "4" 家长）
	public static String tel;
	public static String name;
	/**
	 * Main2.rer compares this as a string with "1", "2" and "4"; any other value, or a null tel,
	 * gets the logged-out menu.
	 */
	public static String tag;

	// 右侧菜单显示名称的控件
	public static TextView Name;

	// 为 true 时后台 20 秒刷新线程继续运行，退出程序时置为 false
	public static boolean thtag = true;

	public static boolean ifcanyd = true;
	public static boolean ifopen = false;
	public static boolean ifreadtx = false;

	// 最近一次版本号查询的结果
	public static Json_bean SJSON;

	// 最近打开的网页地址、标题与类型
	public static String tmpurl;
	public static String tmptit;
	public static String tmpurlx;

	// 拍照与录音文件保存的目录
	public static String Root_Url = Environment.getExternalStorageDirectory().getPath() + "/";
}
