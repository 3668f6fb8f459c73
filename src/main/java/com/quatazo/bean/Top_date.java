/*
 * Adapter that feeds a carousel from the "top" array of a Json_bean. Each entry's "tit" becomes
 * the view tag and its "pic" is passed to setimg, after a placeholder drawable has been set. The
 * latest view built for each position is kept in views, so getItem returns a view rather than the
 * JSON entry. The list is read once in the constructor, so later changes to json are not seen.
 */
package com.quatazo.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.quatazo.ui.Myid;
import com.quatazo.zy2.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Top_date extends BaseAdapter {

	private Context context;
	private Json_bean json;
	private ArrayList<JSONObject> list;// json数组集合
	private ArrayList<Bitmap> top_b;// 轮播图图片集合
	private HashMap<Integer, View> views;// 缓存图片

	public Top_date(Json_bean json, Context context) {
		this.json = json;
		this.context = context;
		// Get_Arr returns an empty list rather than null on failure, so a missing "top" array
		// gives a count of 0.
		this.list = json.Get_Arr("top");

		this.views = new HashMap<Integer, View>();
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns null for any position getView has not reached yet.
		return views.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		try {
			// Only a new view is filled in. A recycled view is returned unchanged, keeping the tag
			// and image from its earlier position.
			if (view == null) {
				Myid imageView = new Myid(context);
				view = imageView;
				imageView.setFactory(viewFactory);
				imageView.setTag(list.get(position).getString("tit"));
				imageView.setImageResource(R.drawable.no_pic2);
				imageView.setimg(list.get(position).getString("pic"));
				imageView.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
			}

		} catch (Exception e) {
			// If "tit" or "pic" is missing, the new view is still cached and returned, without
			// what comes after the missing field.
			e.printStackTrace();
		}

		// Overwrites any earlier view stored for this position, so the map holds at most
		// getCount() entries.
		views.put(position, view);
		return view;
	}

	/**
	 * Each child ImageView stretches its picture to fill the frame with FIT_XY, which ignores the
	 * aspect ratio.
	 */
	private ViewSwitcher.ViewFactory viewFactory = new ViewSwitcher.ViewFactory() {
		public View makeView() {
			ImageView iView = new ImageView(context);
			iView.setAdjustViewBounds(true);
			iView.setScaleType(ImageView.ScaleType.FIT_XY);
			iView.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			return iView;
		}
	};

}
