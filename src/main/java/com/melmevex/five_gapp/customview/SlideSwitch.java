/*
 * Draws a two-state switch and turns touches into state changes. onTouchEvent sorts each gesture
 * into a tap or a drag, and onDraw places the knob from either the stored status or the live drag
 * position. changeStatus is the one place where a touch-driven status is stored and reported.
 * mDragX is shared between touch handling and drawing: -1 means no drag is in progress, so every
 * path that ends a gesture resets it before the next draw.
 */
package com.melmevex.five_gapp.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 开关控件: a rounded track (grey = off, green = on) with a white round knob. A tap toggles it, a
 * horizontal drag moves the knob and the release settles on the nearer side. The listener hears
 * SWITCH_SCROLING once when a drag starts and the new status whenever it changes by touch;
 * setStatus() changes it silently.
 */
public class SlideSwitch extends View
{
	public interface OnSwitchChangedListener
	{
		void onSwitchChanged(SlideSwitch s, int status);
	}

	public static final int SWITCH_OFF = 0;
	public static final int SWITCH_ON = 1;
	/**
	 * Only ever passed to the listener; mStatus itself holds just SWITCH_OFF or SWITCH_ON.
	 */
	public static final int SWITCH_SCROLING = 2;

	private static final int COLOR_OFF = Color.rgb(0xCC, 0xCC, 0xCC);
	private static final int COLOR_ON = Color.rgb(0x4C, 0xD9, 0x64);

	private OnSwitchChangedListener mListener = null;
	private int mStatus = SWITCH_OFF;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mTrack = new RectF();
	/**
	 * Distance in pixels the finger must travel from mDownX before a move counts as a drag, read
	 * once from the device configuration.
	 */
	private final int mTouchSlop;
	private float mDownX = 0;
	/** knob centre while dragging, -1 when not dragging **/
	private float mDragX = -1;

	public SlideSwitch(Context context)
	{
		this(context, null);
	}

	public SlideSwitch(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClickable(true);
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener listener)
	{
		mListener = listener;
	}

	/** Sets the state without calling the listener. **/
	public void setStatus(boolean on)
	{
		mStatus = on ? SWITCH_ON : SWITCH_OFF;
		mDragX = -1;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float density = getResources().getDisplayMetrics().density;
		// Asks for 52 by 28 dp scaled by density, but resolveSize lets an exact or smaller parent
		// spec win; at density 2 the request is 104 by 56 pixels.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float w = getWidth(), h = getHeight();
		float r = h / 2f;
		// The knob is inset from the track edge by at least 2 pixels. For h = 56 the inset is 4,
		// so r = 28 and knobR = 24, and in a 104-wide view the centre ranges from minX 28 to maxX
		// 76.
		float knobR = r - Math.max(2f, h / 14f);
		float minX = r, maxX = w - r;
		float knobX;
		if (mDragX >= 0)
		{
			// Clamped so the knob never leaves the track, even when the finger goes past either
			// end.
			knobX = Math.max(minX, Math.min(maxX, mDragX));
		}
		else
		{
			knobX = mStatus == SWITCH_ON ? maxX : minX;
		}
		// While dragging, the colour follows which half the knob is in, matching the side
		// ACTION_UP will pick, rather than the stored status.
		boolean onColor = mDragX >= 0 ? knobX > w / 2f : mStatus == SWITCH_ON;

		mTrack.set(0, 0, w, h);
		mPaint.setColor(onColor ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(mTrack, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(knobX, r, knobR, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Returning false when disabled lets the touch fall through to whatever lies beneath.
		if (!isEnabled())
		{
			return false;
		}
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDragX = -1;
			// Consuming DOWN is what makes the view receive the MOVE and UP events that follow.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragX < 0)
			{
				// Still a tap until the finger passes the touch slop.
				if (Math.abs(ev.getX() - mDownX) <= mTouchSlop)
				{
					return true;
				}
				// From the first real drag step, keeps a scrolling parent from taking the gesture
				// away.
				if (getParent() != null)
				{
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// Runs once per drag, because mDragX stays non-negative from the next line until
				// the gesture ends.
				if (mListener != null)
				{
					mListener.onSwitchChanged(this, SWITCH_SCROLING);
				}
			}
			// Clamped at 0 so a finger left of the view can't give a negative value and be
			// mistaken for the no-drag marker.
			mDragX = Math.max(0f, ev.getX());
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragX >= 0)
			{
				// Settles on the half the finger was released in: in a 104-pixel view, a release
				// at 60 turns it on and one at 40 turns it off.
				boolean on = mDragX > getWidth() / 2f;
				mDragX = -1;
				changeStatus(on ? SWITCH_ON : SWITCH_OFF);
			}
			else
			{
				// No drag happened, so this was a tap, and performClick does the toggle.
				performClick();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture keeps the old status and only snaps the knob back.
			mDragX = -1;
			invalidate();
			return true;
		}
		return true;
	}

	/** A tap (or an accessibility click) toggles the switch. **/
	@Override
	public boolean performClick()
	{
		// Keeps the base behaviour, such as any OnClickListener and the accessibility click event,
		// before toggling.
		super.performClick();
		changeStatus(mStatus == SWITCH_ON ? SWITCH_OFF : SWITCH_ON);
		return true;
	}

	private void changeStatus(int status)
	{
		// Releasing a drag on the side it started from redraws but does not call the listener.
		boolean changed = status != mStatus;
		mStatus = status;
		invalidate();
		if (changed && mListener != null)
		{
			mListener.onSwitchChanged(this, status);
		}
	}
}
