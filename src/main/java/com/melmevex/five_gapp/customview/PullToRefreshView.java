/*
 * Adds pull-to-refresh around one content child. The header is child 0 and the footer is added
 * after inflation, and every movement goes through setOffset. setOffset changes only the header's
 * top margin, which shifts all the children below it. onInterceptTouchEvent takes the gesture once
 * startPull sees a move past the slop toward an edge the content cannot scroll past. onTouchEvent
 * then turns half the finger travel into an offset and, on up, compares that offset with mHeight
 * to decide whether to refresh. mRefreshing blocks new pulls until the matching complete method is
 * called.
 */
package com.melmevex.five_gapp.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical LinearLayout around one scrolling child, with a header above it and a footer below it,
 * both hidden by a negative top margin on the header. Pulling down while the child is at its top
 * shows the header ("下拉刷新" / "松开刷新"); releasing past the header height calls the header
 * listener ("正在刷新...") until onHeaderRefreshComplete. Pulling up at the child's bottom does the
 * same with the footer and onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout
{
	public interface OnHeaderRefreshListener
	{
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener
	{
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private OnHeaderRefreshListener mHeaderListener = null;
	private OnFooterRefreshListener mFooterListener = null;
	private LinearLayout mHeader;
	private TextView mHeaderText;
	private TextView mUpdatedText;
	private TextView mFooter;
	/**
	 * 60 dp in pixels, used as the height of both the header and the footer and as the pull
	 * distance that triggers a refresh.
	 */
	private final int mHeight;
	private final int mTouchSlop;
	private float mDownY = 0;
	private int mPullState = PULL_NONE;
	private boolean mRefreshing = false;

	public PullToRefreshView(Context context)
	{
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// With a density of 2 this gives 120 px.
		mHeight = (int) (60 * getResources().getDisplayMetrics().density);

		mHeader = new LinearLayout(context);
		mHeader.setOrientation(VERTICAL);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderText = new TextView(context);
		mHeaderText.setText("下拉刷新");
		mUpdatedText = new TextView(context);
		mUpdatedText.setTextSize(12);
		mUpdatedText.setVisibility(GONE);
		mHeader.addView(mHeaderText);
		mHeader.addView(mUpdatedText);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeight);
		// A negative margin equal to the header's height places the header just above the top
		// edge.
		lp.topMargin = -mHeight;
		addView(mHeader, 0, lp);

		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setText("上拉加载更多");
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// The footer goes after the children from XML.
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mHeight));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener)
	{
		mHeaderListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener)
	{
		mFooterListener = listener;
	}

	/** Hides the header and shows lastUpdated under its title. **/
	public void onHeaderRefreshComplete(String lastUpdated)
	{
		mUpdatedText.setText(lastUpdated);
		// A null value hides the line again.
		mUpdatedText.setVisibility(lastUpdated == null ? GONE : VISIBLE);
		mHeaderText.setText("下拉刷新");
		mRefreshing = false;
		setOffset(0);
	}

	public void onFooterRefreshComplete()
	{
		mFooter.setText("上拉加载更多");
		mRefreshing = false;
		setOffset(0);
	}

	/** The content child: the first one that is neither header nor footer. **/
	private View getContent()
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child != mHeader && child != mFooter)
			{
				return child;
			}
		}
		return null;
	}

	/** Decides whether a vertical move of dy starts a pull; true if it does. **/
	private boolean startPull(float dy)
	{
		// No pull starts while a refresh is running or while the move is within the touch slop.
		if (mRefreshing || Math.abs(dy) <= mTouchSlop)
		{
			return false;
		}
		View content = getContent();
		// canScrollVertically(-1) is false when the content is at its top, and a missing content
		// child counts as being at both edges; each direction also needs its own listener.
		if (dy > 0 && mHeaderListener != null && (content == null || !content.canScrollVertically(-1)))
		{
			mPullState = PULL_DOWN;
		}
		else if (dy < 0 && mFooterListener != null && (content == null || !content.canScrollVertically(1)))
		{
			mPullState = PULL_UP;
		}
		// If neither direction fits, the state stays PULL_NONE and false lets the content keep the
		// gesture.
		return mPullState != PULL_NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture from the content child, so later moves
			// arrive in onTouchEvent.
			return startPull(ev.getY() - mDownY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullState = PULL_NONE;
			// Returning true here keeps further events coming when no child took the down.
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			// The pull direction is chosen once per gesture, and later moves keep that direction.
			if (mPullState == PULL_NONE && !startPull(dy))
			{
				return true;
			}
			// Half of the finger's travel, with a bit of resistance.
			int offset = (int) (dy / 2);
			if (mPullState == PULL_DOWN)
			{
				// Clamping stops a finger that goes back past its start from moving the header the
				// other way.
				offset = Math.max(0, offset);
				mHeaderText.setText(offset >= mHeight ? "松开刷新" : "下拉刷新");
			}
			else
			{
				offset = Math.min(0, offset);
				mFooter.setText(-offset >= mHeight ? "松开加载" : "上拉加载更多");
			}
			setOffset(offset);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// topMargin plus mHeight gives back the last offset: positive for the header, negative
			// for the footer.
			int shown = ((LayoutParams) mHeader.getLayoutParams()).topMargin + mHeight;
			// A cancel never starts a refresh and only snaps back.
			boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (mPullState == PULL_DOWN && release && shown >= mHeight)
			{
				mRefreshing = true;
				// The offset is held at exactly mHeight, so the whole header shows while the
				// listener works.
				setOffset(mHeight);
				mHeaderText.setText("正在刷新...");
				mHeaderListener.onHeaderRefresh(this);
			}
			else if (mPullState == PULL_UP && release && -shown >= mHeight)
			{
				mRefreshing = true;
				setOffset(-mHeight);
				mFooter.setText("正在加载...");
				mFooterListener.onFooterRefresh(this);
			}
			else if (!mRefreshing)
			{
				setOffset(0);
			}
			mPullState = PULL_NONE;
			return true;
		}
		return true;
	}

	/** offset > 0 pulls the header into view, offset < 0 pushes the content up for the footer. **/
	private void setOffset(int offset)
	{
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		// An offset of 0 gives a margin of -mHeight, which hides the header; mHeight gives 0,
		// which shows it fully.
		lp.topMargin = offset - mHeight;
		mHeader.setLayoutParams(lp);
	}
}
