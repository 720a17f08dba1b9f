/*
 * Draws its image clipped to the largest circle centred in the padded area, then strokes a ring
 * over the edge when the border width is positive. Border width and color are read once from XML
 * attributes in the constructor into a reusable paint.
 */
package com.melmevex.five_gapp.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melmevex.five_gapp.R;

/**
 * 圆形头像: draws the image clipped to the largest centred circle, then an optional border ring
 * (attrs border_width, border_color).
 */
public class CircleImageView extends ImageView
{
	private final Path mClipPath = new Path();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mBorderWidth = 0;

	public CircleImageView(Context context)
	{
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		int borderColor = Color.BLACK;
		if (attrs != null)
		{
			// Attributes are read only when the view comes from XML; views built in code keep
			// width 0 and black.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
			mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
			borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
			a.recycle();
		}
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(borderColor);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Content size after padding; nothing is drawn when either side is zero or less.
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0)
		{
			return;
		}
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		// Uses the shorter side, so a 100×60 content area gets a radius of 30, centred in it.
		float radius = Math.min(w, h) / 2f;

		// The path is reused on every draw, so it is reset before this frame's circle is added.
		mClipPath.reset();
		mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
		// Restoring to the saved count removes exactly this clip, so the border drawn afterwards
		// isn't clipped.
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);

		if (mBorderWidth > 0)
		{
			// The stroke is centred on its path, so inset by half the width to stay inside.
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}
}
