/*
 * Lets the user build a question filter from a parent category, one of its subcategories and two
 * checkboxes, then returns it to the caller. Categories are fetched with a GET whose reply reaches
 * mHandler, which replaces mCategoryArray and refreshes the parent grid. Tapping a parent swaps
 * mSubcategoryArray into the sub grid. Selection is tracked by holding the radio ImageView of the
 * chosen row, and the chosen subcategory's gid rides on that view's tag. OK packs noanswer, order
 * and gid into the result intent under code 2016, while Cancel and Return finish with no result
 * set.
 */
package com.melmevex.five_gapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;
import com.melmevex.five_gapp.http.QACategory;

import java.util.ArrayList;

/**
 * 问题筛选
 * 
 */
public class FilterQuestion extends Activity {
	/**
	 * Replaced wholesale by the handler and read by ParentCategoryAdapter and the parent click
	 * listener.
	 */
	private ArrayList<QACategory> mCategoryArray = new ArrayList<QACategory>();
	/**
	 * Subcategories of the last tapped parent that had a non-null list; read by SubCategoryAdapter
	 * and the sub click listener.
	 */
	private ArrayList<QACategory.SubCategory> mSubcategoryArray = new ArrayList<QACategory.SubCategory>();
	private Handler mHandler = null;
	/**
	 * Radio image of the selected parent row, kept so the next tap can switch it off.
	 */
	private ImageView current_parent_item = null;
	/**
	 * Radio image of the selected subcategory; its tag holds the gid, and null means no
	 * subcategory is chosen.
	 */
	private ImageView current_sub_item = null;
	private ImageButton button_return = null;
	private Button filter_ok = null;
	private Button filter_cancel = null;
	private CheckBox reward_only = null;
	private CheckBox no_answer_only = null;
	/**
	 * Both flags mirror their checkboxes through the change listeners and are read only when OK is
	 * pressed.
	 */
	private boolean isNo_answer = false;
	private boolean isReward = false;

	private GridView parent_categoryGrid = null;
	private GridView sub_categoryGrid = null;

	/**
	 * Custom result code the caller receives in place of RESULT_OK.
	 */
	private final int SELECT_FILTER_RESULT_CODE = 2016;

	private ParentCategoryAdapter mParentCategoryAdapter = null;
	private SubCategoryAdapter mSubCategoryAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_filter_question);
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	public void initView() {
		button_return = (ImageButton) findViewById(R.id.button_return);
		filter_ok = (Button) findViewById(R.id.filter_ok);
		filter_cancel = (Button) findViewById(R.id.filter_cancel);
		parent_categoryGrid = (GridView) findViewById(R.id.parent_category_grid);
		reward_only = (CheckBox) findViewById(R.id.reward_only);
		no_answer_only = (CheckBox) findViewById(R.id.no_answer_only);
		sub_categoryGrid = (GridView) findViewById(R.id.sub_category_grid);
		button_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});

		filter_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				// noanswer is "1" when the no-answer box is ticked and "0" otherwise.
				if (isNo_answer) {
					mIntent.putExtra("noanswer", "1");
				} else {
					mIntent.putExtra("noanswer", "0");
				}

				// order is "reward" when the reward box is ticked, or empty.
				if (isReward) {
					mIntent.putExtra("order", "reward");
				} else {
					mIntent.putExtra("order", "");
				}

				// gid is empty when no subcategory is chosen, which includes right after a new
				// parent is picked.
				if (current_sub_item != null) {
					mIntent.putExtra("gid", (String) current_sub_item.getTag());
				} else {
					mIntent.putExtra("gid", "");
				}

				// The result is set before finish so that it reaches the caller.
				setResult(SELECT_FILTER_RESULT_CODE, mIntent);
				finish();
			}

		});
		filter_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}

		});
		mParentCategoryAdapter = new ParentCategoryAdapter(FilterQuestion.this);
		mSubCategoryAdapter = new SubCategoryAdapter(FilterQuestion.this);

		parent_categoryGrid.setAdapter(mParentCategoryAdapter);
		// A transparent selector leaves the radio images as the only sign of selection.
		parent_categoryGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		sub_categoryGrid.setAdapter(mSubCategoryAdapter);
		sub_categoryGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// 获得分类数据
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case RequestCode.GET_FILTER_QUESTION_INFO:
					if (msg.obj != null) {
						// A null reply leaves both grids empty.
						mCategoryArray = (ArrayList<QACategory>) msg.obj;
						mParentCategoryAdapter.notifyDataSetChanged();
					}
					break;
				}
			}
		};
		getFilterQuestionInfo();

		parent_categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// 取消上一个选项的选中状态
				if (current_parent_item != null) {
					current_parent_item.setImageResource(R.drawable.radio_off);
				}
				// The cast assumes the root of each row is a LinearLayout.
				LinearLayout currentLiner = (LinearLayout) arg1;

				if (currentLiner != null) {
					ImageView radio_button_bg = (ImageView) currentLiner.findViewById(R.id.radio_button_bg);
					current_parent_item = radio_button_bg;
					current_parent_item.setImageResource(R.drawable.radio_on);
				}

				// A parent whose subcategory list is null leaves the sub grid and any sub
				// selection as they were.
				ArrayList<QACategory.SubCategory> tempArr = mCategoryArray.get(arg2).subcategory;
				if (tempArr != null) {
					if (current_sub_item != null) {
						current_sub_item.setImageResource(R.drawable.radio_off);
					}
					// Clearing the sub selection keeps a gid from another parent out of the
					// result.
					current_sub_item = null;
					mSubcategoryArray = tempArr;
					mSubCategoryAdapter.notifyDataSetChanged();
				}
			}

		});

		sub_categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// 取消上一个选项的选中状态
				if (current_sub_item != null) {
					current_sub_item.setImageResource(R.drawable.radio_off);
				}
				LinearLayout currentLiner = (LinearLayout) arg1;

				if (currentLiner != null) {
					ImageView radio_button_bg = (ImageView) currentLiner.findViewById(R.id.radio_button_bg);
					current_sub_item = radio_button_bg;
					// Storing the gid on the image lets OK read it without keeping an index.
					String gid = mSubcategoryArray.get(arg2).gid;
					current_sub_item.setTag(gid);
					current_sub_item.setImageResource(R.drawable.radio_on);
				}

			}

		});

		reward_only.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isReward = isChecked;

			}

		});

		no_answer_only.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isNo_answer = isChecked;
			}

		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void getFilterQuestionInfo() {
		// Fetched by GET with an empty parameter string.
		String link = "http://public.qa-site.example/Js/list.1.js";
		String params = "";

		HttpReqData hrd = new HttpReqData(this, mHandler, link, params, RequestCode.GET_FILTER_QUESTION_INFO);
		hrd.startGet();
	}

	/**
	 * Holder shared by both adapters, since both inflate the same radio-button row.
	 */
	class CategoryHolder {
		public ImageView radio_button_bg = null;
		public TextView radio_text = null;
	}

	/**
	 * Lists parents from mCategoryArray; getItem and getItemId return fixed values, so listeners
	 * index the array directly.
	 */
	public class ParentCategoryAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public ParentCategoryAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mCategoryArray.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			CategoryHolder cHolder = null;
			if (convertView == null) {
				cHolder = new CategoryHolder();
				convertView = mInflater.inflate(R.layout.lay_radiobutton, null);
				cHolder.radio_text = (TextView) convertView.findViewById(R.id.radio_text);
				// Only parent labels are centered; subcategory labels keep the layout's gravity.
				cHolder.radio_text.setGravity(Gravity.CENTER);
				cHolder.radio_button_bg = (ImageView) convertView.findViewById(R.id.radio_button_bg);
				convertView.setTag(cHolder);
			} else {
				cHolder = (CategoryHolder) convertView.getTag();
			}
			cHolder.radio_text.setText(mCategoryArray.get(position).categoryName);
			return convertView;
		}
	}

	/**
	 * Same pattern as the parent adapter but backed by mSubcategoryArray, showing each gname.
	 */
	public class SubCategoryAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public SubCategoryAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mSubcategoryArray.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			CategoryHolder cHolder = null;
			if (convertView == null) {
				cHolder = new CategoryHolder();
				convertView = mInflater.inflate(R.layout.lay_radiobutton, null);
				cHolder.radio_text = (TextView) convertView.findViewById(R.id.radio_text);
				cHolder.radio_button_bg = (ImageView) convertView.findViewById(R.id.radio_button_bg);
				convertView.setTag(cHolder);
			} else {
				cHolder = (CategoryHolder) convertView.getTag();
			}
			cHolder.radio_text.setText(mSubcategoryArray.get(position).gname);
			return convertView;
		}
	}
}
