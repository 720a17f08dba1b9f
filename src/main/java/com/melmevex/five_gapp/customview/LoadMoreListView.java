/*
 * Pages a ListView by watching its own scroll callbacks. It registers itself as the scroll
 * listener and passes every call on to the caller's listener. onScroll calls onLoadMore when the
 * last row shows, but only if loading is allowed, no load is running and the item count differs
 * from the last load. onLoadMoreComplete ends the running load. A new touch scroll or
 * setCanLoadMore(true) clears the stored count.
 */
package com.melmevex.five_gapp.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * ListView that asks its listener for the next page when the last row comes into view. While a
 * page loads, a GridFooterView footer shows "正在加载..."; otherwise the footer is hidden.
 * onLoadMore is called once per page: again only after onLoadMoreComplete() and either new rows
 * or a new scroll gesture, so a failed request does not loop.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener
{
	public interface OnLoadMoreListener
	{
		void onLoadMore();
	}

	private OnLoadMoreListener mLoadMoreListener = null;
	private OnScrollListener mUserScrollListener = null;
	private GridFooterView mFooter = null;
	private boolean mCanLoadMore = true;
	private boolean mLoading = false;
	/** item count when onLoadMore last fired, -1 = may fire at any count **/
	private int mLastLoadCount = -1;

	public LoadMoreListView(Context context)
	{
		this(context, null);
	}

	public LoadMoreListView(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// A GONE row still takes its measured height in a ListView, so the footer sits in a
		// wrap_content frame that shrinks to nothing when the footer is hidden.
		FrameLayout holder = new FrameLayout(context);
		mFooter = new GridFooterView(context);
		mFooter.setStatus(GridFooterView.HIDE);
		holder.addView(mFooter, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		// The footer holder carries no data and cannot be selected.
		addFooterView(holder, null, false);
		// Uses super's setter because the override below only stores the caller's listener.
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener)
	{
		mLoadMoreListener = listener;
	}

	/** 加载完成: hides the footer; the next load needs new rows or a new scroll. **/
	public void onLoadMoreComplete()
	{
		mLoading = false;
		mFooter.setStatus(GridFooterView.HIDE);
	}

	public void setCanLoadMore(boolean canLoadMore)
	{
		mCanLoadMore = canLoadMore;
		if (canLoadMore)
		{
			// Clearing the stored count lets the next onScroll load again at the current size.
			mLastLoadCount = -1;
		}
		else
		{
			mLoading = false;
			mFooter.setStatus(GridFooterView.HIDE);
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l)
	{
		// Our own listener stays registered; the caller's one is called from it.
		mUserScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
		{
			// A new finger scroll clears the count guard, so the user can retry a page that
			// failed.
			mLastLoadCount = -1;
		}
		if (mUserScrollListener != null)
		{
			mUserScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (mUserScrollListener != null)
		{
			mUserScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// Only the header and footer rows: nothing to page from yet.
		int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		if (mLoadMoreListener != null && mCanLoadMore && !mLoading && rows > 0
				&& totalItemCount != mLastLoadCount
				&& firstVisibleItem + visibleItemCount >= totalItemCount)
		{
			mLoading = true;
			// Storing the count blocks another call at this size even after onLoadMoreComplete,
			// until rows are added or a new touch scroll clears it.
			mLastLoadCount = totalItemCount;
			mFooter.setStatus(GridFooterView.LOADING);
			mLoadMoreListener.onLoadMore();
		}
	}
}
