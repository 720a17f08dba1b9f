/*
 * A grid adapter that shows goods from a list of string maps, one cell per map, with icon, name,
 * remaining count and a credit price. getView inflates a cell only when no recycled view is given,
 * sizes the icon square from the parent grid's width, spacing and column count, and caches the
 * child views in a ViewHolder tag. On every call, recycled or not, it then binds the row data.
 * setData swaps the backing list in place, so the caller must refresh the grid afterwards.
 */
package com.melmevex.five_gapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.customview.MyGridView;
import com.melmevex.five_gapp.utils.DisplayImage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class GoodExchangeAdapter extends BaseAdapter {
	/**
	 * -1 means no default was set, and getView then falls back to R.drawable.ic_launcher as the
	 * placeholder.
	 */
	private int defaultImage = -1;
	private ArrayList<HashMap<String, String>> goodsList;
	private Context mContext;
	private LayoutInflater inflater;  

	public GoodExchangeAdapter(Context mContext,
			ArrayList<HashMap<String, String>> goodsList) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		this.goodsList = goodsList;
	}

	public void setData(ArrayList<HashMap<String, String>> goodsList) {
		this.goodsList = goodsList;
	}
	
	public void setDefaultImage(int defaultImage) {
		this.defaultImage = defaultImage;
	}

	@Override
	public int getCount() {
		// The list must not be null, because every accessor calls isEmpty on it first.
		return goodsList.isEmpty() ? 0 : goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList.isEmpty() ? null : goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return goodsList.isEmpty() ? 0 : position;
	}

	/**
	 * The parent must be a MyGridView, otherwise the cast below throws ClassCastException.
	 */
	@SuppressLint("NewApi") public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.goods_grid_item, null); 

			holder = new ViewHolder();
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
			holder.goods_icon = (ImageView) convertView.findViewById(R.id.goods_icon);
			holder.exchange_over = (TextView) convertView.findViewById(R.id.exchange_over);
			holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
			holder.last_num = (TextView) convertView.findViewById(R.id.last_num);
			holder.integral = (TextView) convertView.findViewById(R.id.integral);
			
			int mHorizontalSpacing = 0;
			int mNumColumns = 0;
			
			MyGridView mGridView = (MyGridView) parent;
			
			// GridView keeps spacing and column count in private fields of its superclass
			try {
				// getSuperclass reads the fields declared on MyGridView's direct parent class; if
				// either lookup fails, both values stay 0 and the full grid width is used.
				Field field = mGridView.getClass().getSuperclass().getDeclaredField("mHorizontalSpacing");
				field.setAccessible(true);
				mHorizontalSpacing = field.getInt(mGridView);
				field = mGridView.getClass().getSuperclass().getDeclaredField("mNumColumns");
				field.setAccessible(true);
				mNumColumns = field.getInt(mGridView);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Worked example: width 900, spacing 15 and 3 columns give 900 - 45 = 855, so the icon
			// is a 285 by 285 square (855 / 3).
			int img_width = mGridView.getWidth() - (mHorizontalSpacing * mNumColumns);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(img_width / 3, img_width / 3);
			
			holder.goods_icon.setLayoutParams(params);
			holder.goods_icon.setScaleType(ImageView.ScaleType.FIT_XY);
			// Giving the same params to the sold-out overlay makes it cover exactly the icon's
			// square.
			holder.exchange_over.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String name = goodsList.get(position).get("mname");
		String num = goodsList.get(position).get("count");
		String integral = goodsList.get(position).get("credit");
		
		DisplayImage displayImage = new DisplayImage(mContext);
        if (defaultImage != -1) {
            displayImage.displayImage(goodsList.get(position).get("img"), holder.goods_icon, defaultImage);
        } else {
            displayImage.displayImage(goodsList.get(position).get("img"), holder.goods_icon, R.drawable.ic_launcher);
        }
		
		// Only the exact text "0" shows the sold-out overlay; a missing count leaves it hidden,
		// even though the label below then reads 0.
		if ("0".equals(num)) {
			holder.exchange_over.setVisibility(View.VISIBLE);
		} else {
			holder.exchange_over.setVisibility(View.GONE);
		}
		
		holder.goods_name.setText(TextUtils.isEmpty(name) ? "" : name);
		
		String lastNum = "剩余:" + (TextUtils.isEmpty(num) ? "0" : num);
			
		String integral_ = mContext.getString(R.string.credits) + ":" + (TextUtils.isEmpty(integral) ? "0" :integral);
        SpannableString msp = new SpannableString(integral_);
        // The colour span runs from index 2 to the end, so the first two characters keep the
        // default text colour and the rest is orange.
        msp.setSpan(new ForegroundColorSpan(Color.rgb(255, 102, 0)), 2, integral_.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
        
		holder.integral.setText(msp);
		holder.last_num.setText(lastNum);
		
		return convertView;
	}

	/**
	 * Built once per inflated cell and stored as its tag, so recycled cells skip the findViewById
	 * calls.
	 */
	class ViewHolder {
		RelativeLayout rl;
		ImageView goods_icon;
		TextView exchange_over;
		TextView goods_name;
		TextView last_num;
		TextView integral;
	}
}
