/*
 * Holds the scroll as two offsets in content coordinates. mNextX is changed by touch, through the
 * GestureDetector fed in dispatchTouchEvent, and by the Scroller. onLayout clamps it to 0..mMaxX
 * and drops children that left either edge into the per-type recycler. It then adds children on
 * the right, then on the left, places them and copies the offset to mCurrentX. mFirstPosition and
 * mFirstLeft describe the leftmost child, and children always run in adapter order from there.
 * While the scroller runs, each layout posts the next one, which animates flings. A data change
 * only sets a flag, and the next layout rebuilds every child.
 */
package com.melmevex.five_gapp.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.melmevex.five_gapp.R;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 横向列表: lays adapter views out left to right, dividerWidth pixels apart (with the optional
 * android:divider drawn in the gaps), scrolls by drag and fling, and reports taps through
 * OnItemClickListener. Only the visible views exist; the others are recycled per view type.
 */
public class HorizontalListView extends AdapterView<ListAdapter>
{
	private ListAdapter mAdapter;
	private int mDividerWidth = 0;
	private Drawable mDivider = null;
	/** adapter position of the leftmost child, and its left edge relative to the scroll **/
	private int mFirstPosition = 0;
	private int mFirstLeft = 0;
	/** scroll offset drawn now, and the one wanted by touch or the scroller **/
	private int mCurrentX = 0;
	private int mNextX = 0;
	/**
	 * Stays at Integer.MAX_VALUE until the last item has been laid out, so until then scrolling to
	 * the right has no bound.
	 */
	private int mMaxX = Integer.MAX_VALUE;
	private boolean mDataChanged = false;
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	/**
	 * Indexed by the adapter's view type; scrap() grows the outer list on demand.
	 */
	private final ArrayList<LinkedList<View>> mRecycler = new ArrayList<LinkedList<View>>();

	private final DataSetObserver mObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			// A change keeps the scroll offset, while invalidation resets to the start.
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated()
		{
			reset();
			requestLayout();
		}
	};

	public HorizontalListView(Context context)
	{
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (attrs != null)
		{
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
			mDivider = a.getDrawable(R.styleable.HorizontalListView_android_divider);
			mDividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth, 0);
			a.recycle();
		}
		setWillNotDraw(false);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				// The parent is blocked only when the drag is more horizontal than vertical, so a
				// vertical parent can still scroll.
				if (getParent() != null && Math.abs(distanceX) > Math.abs(distanceY))
				{
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is the previous x minus the new x, so dragging left adds to the offset
				// and reveals items to the right.
				mNextX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				// The velocity is negated for the same reason; the fling is bounded by 0 and
				// mMaxX, which has no real bound until the end has been seen.
				mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				for (int i = 0; i < getChildCount(); i++)
				{
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
							&& e.getY() >= child.getTop() && e.getY() < child.getBottom())
					{
						// Children are kept in adapter order from mFirstPosition, so child i is
						// position mFirstPosition + i.
						int position = mFirstPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter()
	{
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		if (mAdapter != null)
		{
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null)
		{
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Views pooled for the old adapter may not fit the new adapter's view types, so the pool
		// is emptied.
		mRecycler.clear();
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView()
	{
		return null;
	}

	@Override
	public void setSelection(int position)
	{
		// Selection is not supported.
	}

	private void reset()
	{
		removeAllViewsInLayout();
		mFirstPosition = 0;
		mFirstLeft = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		mScroller.forceFinished(true);
	}

	private LinkedList<View> scrap(int type)
	{
		while (mRecycler.size() <= type)
		{
			mRecycler.add(new LinkedList<View>());
		}
		return mRecycler.get(type);
	}

	private void recycle(View child, int position)
	{
		// A negative type, as with ITEM_VIEW_TYPE_IGNORE, is never pooled and the view is simply
		// dropped.
		int type = mAdapter.getItemViewType(position);
		if (type >= 0)
		{
			scrap(type).offer(child);
		}
	}

	private View obtainView(int position)
	{
		int type = mAdapter.getItemViewType(position);
		// poll gives null on an empty list, and the adapter then makes a new view.
		View convert = type >= 0 ? scrap(type).poll() : null;
		return mAdapter.getView(position, convert, this);
	}

	private static ViewGroup.LayoutParams params(View child)
	{
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		// A view given no params gets wrap_content width and match_parent height.
		return lp != null ? lp : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/** Measures a child; height &lt; 0 means the list's height is not known yet. **/
	private static void measureChild(View child, int height)
	{
		ViewGroup.LayoutParams lp = params(child);
		// Only a positive fixed width is exact; match_parent and wrap_content both measure
		// unspecified, so the child takes its natural width.
		int wSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int hSpec;
		if (lp.height > 0)
		{
			hSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		}
		else if (height < 0)
		{
			hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		else
		{
			// match_parent fills the list's content height exactly; wrap_content gets it only as
			// an upper bound.
			hSpec = MeasureSpec.makeMeasureSpec(height, lp.height == ViewGroup.LayoutParams.MATCH_PARENT
					? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		}
		child.measure(wSpec, hSpec);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// wrap_content height: as tall as the first item.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0)
		{
			// Item 0 is measured with no height limit and then returned to the pool for the first
			// layout to reuse; an 80 px item with 8 px padding top and bottom gives 96, capped by
			// an AT_MOST size.
			View child = obtainView(0);
			measureChild(child, -1);
			recycle(child, 0);
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
			{
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null)
		{
			return;
		}
		// changed is true when the list's own size or position changed.
		if (mDataChanged || changed)
		{
			// Rebuild every child from the current data and size, keeping the scroll offset.
			int oldX = mCurrentX;
			reset();
			mNextX = oldX;
			mDataChanged = false;
		}
		if (mScroller.computeScrollOffset())
		{
			// computeScrollOffset advances a running fling, and its position replaces the touch
			// offset.
			mNextX = mScroller.getCurrX();
		}
		// Clamping also stops the fling: a fling aiming at -40 lands at 0 and ends.
		if (mNextX <= 0)
		{
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX)
		{
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}

		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int count = mAdapter.getCount();
		// Drop children that scrolled out on the left or on the right.
		while (getChildCount() > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() - mNextX <= 0)
		{
			View child = getChildAt(0);
			mFirstLeft += child.getMeasuredWidth() + mDividerWidth;
			recycle(child, mFirstPosition);
			removeViewInLayout(child);
			mFirstPosition++;
		}
		// After this loop childLeft is where a new child on the right would start, trailing
		// divider included.
		int childLeft = mFirstLeft;
		for (int i = 0; i < getChildCount(); i++)
		{
			childLeft += getChildAt(i).getMeasuredWidth() + mDividerWidth;
		}
		// The last child is dropped when its left edge, childLeft minus its width and divider, is
		// at or past the visible width.
		while (getChildCount() > 0 && childLeft - getChildAt(getChildCount() - 1).getMeasuredWidth()
				- mDividerWidth - mNextX >= width)
		{
			View child = getChildAt(getChildCount() - 1);
			childLeft -= child.getMeasuredWidth() + mDividerWidth;
			recycle(child, mFirstPosition + getChildCount() - 1);
			removeViewInLayout(child);
		}
		// Fill on the right, then on the left.
		int position = mFirstPosition + getChildCount();
		while (childLeft - mNextX < width && position < count)
		{
			View child = obtainView(position);
			addChild(child, -1);
			childLeft += child.getMeasuredWidth() + mDividerWidth;
			position++;
		}
		if (position >= count)
		{
			// The last item is in view: now the right end of the scroll is known.
			mMaxX = Math.max(0, childLeft - mDividerWidth - width);
		}
		// Adds items on the left while the leftmost child's left edge is still right of the
		// visible start, moving mFirstLeft back by each width plus divider.
		while (mFirstLeft - mNextX > 0 && mFirstPosition > 0)
		{
			mFirstPosition--;
			View child = obtainView(mFirstPosition);
			addChild(child, 0);
			mFirstLeft -= child.getMeasuredWidth() + mDividerWidth;
		}
		if (mNextX > mMaxX)
		{
			// Less content than before (e.g. after a data change): pull back on the next layout.
			mScroller.startScroll(mNextX, 0, mMaxX - mNextX, 0, 0);
		}

		// Content coordinates become view coordinates by subtracting the offset: mFirstLeft 110,
		// mNextX 120 and no padding place the first child at -10.
		int x = getPaddingLeft() + mFirstLeft - mNextX;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			child.layout(x, getPaddingTop(), x + w, getPaddingTop() + child.getMeasuredHeight());
			x += w + mDividerWidth;
		}
		mCurrentX = mNextX;

		if (!mScroller.isFinished())
		{
			post(new Runnable()
			{
				@Override
				public void run()
				{
					requestLayout();
				}
			});
		}
	}

	private void addChild(View child, int index)
	{
		addViewInLayout(child, index, params(child), true);
		// Measured after it is added, against the list's content height; that measured width
		// drives the layout and both drop loops.
		measureChild(child, getHeight() - getPaddingTop() - getPaddingBottom());
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if (mDivider != null && mDividerWidth > 0)
		{
			// A divider is drawn only between children, from each child's right edge for
			// dividerWidth pixels, with none after the last.
			for (int i = 0; i < getChildCount() - 1; i++)
			{
				View child = getChildAt(i);
				mDivider.setBounds(child.getRight(), getPaddingTop(), child.getRight() + mDividerWidth,
						getHeight() - getPaddingBottom());
				mDivider.draw(canvas);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// The detector sees every event, children included, for scrolling and item taps.
		boolean handled = mGesture.onTouchEvent(ev);
		// The detector sees events before the children do, so a child that handles a touch still
		// lets the list scroll and tap.
		return super.dispatchTouchEvent(ev) || handled;
	}
}
