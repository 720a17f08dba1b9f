/*
 * Adapter for a drag-sortable grid of subscribed games; each cell shows gname and a corner delete
 * button. The grid calls setHideItem to hide the cell being dragged and reorderItems to move its
 * row on drop, and both change mData and refresh. Each cell's holder tracks the position it
 * currently shows. deleteGame uses that position to post the unsubscribe request for the row's gid
 * with the saved uid, then removes the row at once.
 */
package com.melmevex.five_gapp.customview;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.http.HttpReqData;
import com.melmevex.five_gapp.http.RequestCode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 已订阅游戏的拖动排序适配器. Rows are maps with "gid" and "gname". The cell's corner button
 * unsubscribes the game: it posts zsubgame/delsubgame (reply code 1089 to the given handler) and
 * removes the cell at once.
 */
public class DragAdapter extends BaseAdapter implements DragGridBaseAdapter
{
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private Handler mHandler = null;
	private ArrayList<HashMap<String, String>> mData = null;
	/** position drawn invisible while it is dragged, -1 = none **/
	private int mHidePosition = -1;

	public DragAdapter(Context context, ArrayList<HashMap<String, String>> data, Handler handler)
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// A null list is replaced with an empty one, so size and get calls never see null.
		mData = data != null ? data : new ArrayList<HashMap<String, String>>();
		mHandler = handler;
	}

	public ArrayList<HashMap<String, String>> getData()
	{
		return mData;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must do so after swapping the data.
	 */
	public void setData(ArrayList<HashMap<String, String>> data)
	{
		mData = data != null ? data : new ArrayList<HashMap<String, String>>();
	}

	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position is the id, so ids change as rows move.
		return position;
	}

	@Override
	public void reorderItems(int oldPosition, int newPosition)
	{
		// Remove, then insert: moving from 0 to 2 in [A,B,C,D] gives [B,C,A,D].
		HashMap<String, String> item = mData.remove(oldPosition);
		mData.add(newPosition, item);
		notifyDataSetChanged();
	}

	@Override
	public void setHideItem(int hidePosition)
	{
		mHidePosition = hidePosition;
		notifyDataSetChanged();
	}

	@Override
	public void removeItem(int position)
	{
		mData.remove(position);
		// Cleared because the hidden position would otherwise point at the row that slid into the
		// removed slot.
		mHidePosition = -1;
		notifyDataSetChanged();
	}

	class ViewHolder
	{
		public TextView body_text = null;
		public ImageButton right_top = null;
		/**
		 * Updated on every bind, so the click listener, created once per view, acts on the row the
		 * cell shows now.
		 */
		public int position = 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.grid_drag_item, parent, false);
			final ViewHolder newHolder = new ViewHolder();
			newHolder.body_text = (TextView) convertView.findViewById(R.id.body_text);
			newHolder.right_top = (ImageButton) convertView.findViewById(R.id.right_top);
			newHolder.right_top.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Reads the holder at click time rather than a captured position, since the
					// view may have been rebound to another row.
					deleteGame(newHolder.position);
				}
			});
			convertView.setTag(newHolder);
			holder = newHolder;
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position = position;
		holder.right_top.setVisibility(View.VISIBLE);
		holder.body_text.setText(mData.get(position).get("gname"));
		// INVISIBLE keeps the cell's slot in the grid layout while it is hidden.
		convertView.setVisibility(position == mHidePosition ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}

	// 取消订阅: the reply (1089) only toasts, so the cell is removed here.
	private void deleteGame(int position)
	{
		// Ignores a position that no longer exists in mData, for example a row already removed.
		if (position < 0 || position >= mData.size())
		{
			return;
		}
		String gid = mData.get(position).get("gid");
		SharedPreferences sp = mContext.getSharedPreferences("saveUid", Context.MODE_PRIVATE);
		// Falls back to an empty string when no uid is saved.
		String uid = sp.getString("uid", "");
		String link = RequestCode.ROOT_DOMAIN_URL + "/zsubgame/delsubgame";
		String params = "uid=" + uid + "&gid=" + gid;
		HttpReqData hrd = new HttpReqData(mContext, mHandler, link, params, RequestCode.DELETE_SUBSCRIPTION_GAMES);
		hrd.startPostReq();
		// Removed without waiting for the reply, so the cell disappears locally even if the
		// request fails.
		removeItem(position);
	}
}
