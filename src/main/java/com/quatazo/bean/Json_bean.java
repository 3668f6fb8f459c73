/*
 * Wraps an org.json object, parsed from text or passed in, and reads arrays, strings and ints from
 * it without throwing. Each reader catches any failure, logs it, stores a message in Err and
 * returns a fallback value: an empty or partial list, null, or 0. Callers use getErr() to tell a
 * real value from a fallback. Err is only overwritten and never cleared, so it holds the most
 * recent failure.
 */
package com.quatazo.bean;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json_bean {

	protected JSONObject jsonObject;

	protected String Err;

	/**
	 * 生成单个json
	 * */
	public Json_bean(String jsonString) {

		try {
			// On a parse failure jsonObject stays null, so every later getter hits a
			// NullPointerException, catches it, sets Err and returns its fallback.
			this.jsonObject = new JSONObject(jsonString);
		} catch (Exception e) {
			this.jsonObject = null;
			this.Err = "初始化json错误，错误内容：" + e.toString();
		}

	}

	/**
	 * 利用现有json再次生成
	 * */
	public Json_bean(JSONObject jsonobj) {

		try {
			this.jsonObject = jsonobj;
		} catch (Exception e) {
			this.jsonObject = null;
			this.Err = "初始化json错误，错误内容：" + e.toString();
		}

	}

	/**
	 * Elements are collected in order, so a failure part way through returns a partial list; for
	 * example [obj, 5, obj] gives a list holding only the first object.
	 */
	public ArrayList<JSONObject> Get_Arr(String name) {

		JSONArray jsonArray = null;
		ArrayList<JSONObject> json_arr = new ArrayList<JSONObject>();

		// 解析JSON
		try {
			jsonArray = jsonObject.getJSONArray(name);
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					json_arr.add(item);
				}
				return json_arr;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("e", e.toString());
			this.Err = "根据arr的值生成json数组出错，出错内容：" + e.toString();
		}

		return json_arr;

	}

	public String getString(String name) {

		String string = null;

		// 解析JSON
		try {
			string = jsonObject.getString(name);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("读取json错误", e.toString());
			this.Err = "获取" + name + "时出错，出错内容：" + e.toString();
		}

		return string;
	}

	public int getInt(String name) {

		// A missing or non-numeric key returns 0, which only getErr() can tell apart from a stored
		// 0.
		int value = 0;

		// 解析JSON
		try {
			value = jsonObject.getInt(name);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("读取json错误", e.toString());
			this.Err = "获取" + name + "时出错，出错内容：" + e.toString();
		}

		return value;
	}

	public String getErr() {
		return Err;
	}

}
