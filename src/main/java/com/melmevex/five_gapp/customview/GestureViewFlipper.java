/*
 * Pages a ViewFlipper with a horizontal swipe. onInterceptTouchEvent takes the gesture from
 * children once the horizontal travel passes the touch slop. onTouchEvent then compares the up x
 * with the down x, both paths sharing mDownX. From that it sets slide animations for the direction
 * and calls setDisplayedChild, whose override reports the new index to the listener.
 */
package com.melmevex.five_gapp.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

/**
 * ViewFlipper paged by a horizontal swipe: right-to-left shows the next child, left-to-right the
 * previous one, stopping at both ends. Every change of the shown child is reported with its index.
 */
public class GestureViewFlipper extends ViewFlipper
{
	public interface OnFlipperChangedListener
	{
		/**
		 * current is the index shown after the change; the call happens only when that index
		 * really changed.
		 */
		void onFlipperChange(int current);
	}

	/** 最小滑动距离(px) **/
	private static final int FLING_MIN_DISTANCE = 50;
	private static final int ANIM_DURATION = 300;

	private OnFlipperChangedListener mListener = null;
	private final int mTouchSlop;
	private float mDownX = 0;

	public GestureViewFlipper(Context context)
	{
		this(context, null);
	}

	public GestureViewFlipper(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnFlipperChangedListener(OnFlipperChangedListener listener)
	{
		mListener = listener;
	}

	@Override
	public void setDisplayedChild(int whichChild)
	{
		// Swipes call this directly (not showNext/showPrevious, which Robolectric shadows
		// without coming here); auto flipping comes through here too.
		int old = getDisplayedChild();
		super.setDisplayedChild(whichChild);
		// Setting the child already shown, or an index that ViewAnimator maps to the same child,
		// produces no callback.
		if (mListener != null && old != getDisplayedChild())
		{
			mListener.onFlipperChange(getDisplayedChild());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Takes the gesture from clickable children once it turns into a horizontal drag.
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal distance counts, so vertical drags stay with the children.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop)
			{
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			// A negative dx means the finger moved left: down at 300 and up at 200 gives -100,
			// below -50, so child 1 becomes child 2; at the last child, or under 50 px of travel,
			// nothing changes and there is no wrap.
			if (dx < -FLING_MIN_DISTANCE && getDisplayedChild() < getChildCount() - 1)
			{
				setAnimations(true);
				setDisplayedChild(getDisplayedChild() + 1);
			}
			else if (dx > FLING_MIN_DISTANCE && getDisplayedChild() > 0)
			{
				setAnimations(false);
				setDisplayedChild(getDisplayedChild() - 1);
			}
			break;
		}
		// true for ACTION_DOWN too, so MOVE and UP arrive even over ImageViews.
		return true;
	}

	/**
	 * The animations are set before every switch because ViewAnimator plays whichever in and out
	 * animations are current when the child changes.
	 */
	private void setAnimations(boolean next)
	{
		// Units are fractions of the parent width: the next child slides from the right edge (1)
		// to 0 while the old one leaves to the left (-1), and going back mirrors this.
		setInAnimation(slide(next ? 1f : -1f, 0f));
		setOutAnimation(slide(0f, next ? -1f : 1f));
	}

	private static Animation slide(float fromX, float toX)
	{
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f);
		a.setDuration(ANIM_DURATION);
		return a;
	}
}
