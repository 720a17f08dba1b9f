/*
 * Turns a long press on a grid item into a drag that reorders items. The long press fires after
 * the platform long-press timeout, unless the finger first moves past the touch slop. All touch
 * handling runs in dispatchTouchEvent. It records the down and last finger positions, reports each
 * cell change to the listener and keeps the adapter's hidden cell equal to mDragPosition.
 * dispatchDraw paints the snapshot under the finger. mDragPosition is the drag state:
 * INVALID_POSITION means no drag. startDrag sets it and stopDrag clears it on up or cancel. Cells
 * are hidden only when the adapter is a DragGridBaseAdapter; the listener is told of moves either
 * way.
 */
package com.melmevex.five_gapp.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 可拖动排序的GridView: a long press picks an item up (its cell is hidden through
 * DragGridBaseAdapter.setHideItem and a copy follows the finger); each time the finger enters
 * another cell, onChange(from, to) tells the listener to move the item there; lifting the finger
 * drops it.
 */
public class DragGridView extends GridView
{
	public interface OnChanageListener
	{
		/**
		 * from is the dragged item's current position and to is the cell now under the finger;
		 * after the call the view treats to as the dragged item's position, so the listener must
		 * move its data to match.
		 */
		void onChange(int from, int to);
	}

	private OnChanageListener mListener = null;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final int mTouchSlop;
	private final Paint mDragPaint = new Paint();
	private int mDownX, mDownY, mLastX, mLastY;
	private int mDownPosition = INVALID_POSITION;
	/** position of the item being dragged, INVALID_POSITION when not dragging **/
	private int mDragPosition = INVALID_POSITION;
	private Bitmap mDragBitmap = null;
	/** finger offset inside the picked cell **/
	private int mOffsetX, mOffsetY;

	private final Runnable mLongPress = new Runnable()
	{
		@Override
		public void run()
		{
			startDrag();
		}
	};

	public DragGridView(Context context)
	{
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.gridViewStyle);
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Alpha 180 out of 255 makes the floating copy partly see-through.
		mDragPaint.setAlpha(180);
	}

	public void setOnChangeListener(OnChanageListener listener)
	{
		mListener = listener;
	}

	/**
	 * Yields null for any other adapter type and when no adapter is set, so every adapter call
	 * below is guarded by this check.
	 */
	private DragGridBaseAdapter dragAdapter()
	{
		ListAdapter adapter = getAdapter();
		return adapter instanceof DragGridBaseAdapter ? (DragGridBaseAdapter) adapter : null;
	}

	private void startDrag()
	{
		// The child index is the adapter position minus the first visible one; if the pressed item
		// scrolled away before the timeout, no child is found and no drag starts.
		View cell = getChildAt(mDownPosition - getFirstVisiblePosition());
		if (cell == null)
		{
			return;
		}
		mDragPosition = mDownPosition;
		// The grab offset keeps the copy at the spot where it was picked: a down at (130, 250) on
		// a cell at (100, 200) gives (30, 50), and dispatchDraw draws at last position minus that
		// offset.
		mOffsetX = mDownX - cell.getLeft();
		mOffsetY = mDownY - cell.getTop();
		// createBitmap rejects a zero width or height, so a zero-sized cell still starts the drag
		// but without a floating copy.
		if (cell.getWidth() > 0 && cell.getHeight() > 0)
		{
			mDragBitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
			cell.draw(new Canvas(mDragBitmap));
		}
		if (getParent() != null)
		{
			// Stops an enclosing scroll container from taking over the moves of the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		if (dragAdapter() != null)
		{
			dragAdapter().setHideItem(mDragPosition);
		}
		invalidate();
	}

	private void stopDrag()
	{
		mDragPosition = INVALID_POSITION;
		mDragBitmap = null;
		if (dragAdapter() != null)
		{
			dragAdapter().setHideItem(-1);
		}
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			mDownY = mLastY = y;
			mDownPosition = pointToPosition(x, y);
			if (mDownPosition != INVALID_POSITION)
			{
				// A long press is scheduled only when the down hits an item; the runnable is
				// removed on a move past the slop, on up, on cancel and on detach.
				mHandler.postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Before a drag starts, moves go on to the grid so it scrolls normally; past the slop
			// the pending long press is cancelled, so a scroll never turns into a drag.
			if (mDragPosition == INVALID_POSITION)
			{
				if (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop)
				{
					mHandler.removeCallbacks(mLongPress);
				}
				break;
			}
			mLastX = x;
			mLastY = y;
			int position = pointToPosition(x, y);
			// Over a gap or outside every item pointToPosition gives INVALID_POSITION and the drag
			// stays on its cell; dragging item 2 across 3 into 4 gives onChange(2, 3) and then
			// onChange(3, 4).
			if (position != INVALID_POSITION && position != mDragPosition)
			{
				if (mListener != null)
				{
					mListener.onChange(mDragPosition, position);
				}
				mDragPosition = position;
				if (dragAdapter() != null)
				{
					dragAdapter().setHideItem(position);
				}
			}
			invalidate();
			// While dragging, moves never reach the grid, so it neither scrolls nor presses items.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mHandler.removeCallbacks(mLongPress);
			if (mDragPosition != INVALID_POSITION)
			{
				stopDrag();
				// Let the grid drop its own pressed or scrolling state.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				// The up itself is never passed on; only the synthetic cancel reaches the grid.
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if (mDragBitmap != null)
		{
			canvas.drawBitmap(mDragBitmap, mLastX - mOffsetX, mLastY - mOffsetY, mDragPaint);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Keeps a pending long press from starting a drag on a view that has left the window.
		mHandler.removeCallbacks(mLongPress);
		super.onDetachedFromWindow();
	}
}
