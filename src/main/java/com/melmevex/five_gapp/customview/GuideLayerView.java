/*
 * Draws a guide overlay: the view is tinted with guide_layer_bg everywhere except a target
 * rectangle. A string resource is drawn in white, centred on the whole view. setData supplies the
 * target's left, top, right and bottom in canvas coordinates plus the string id, and onDraw
 * rebuilds the four tinted strips around that rectangle on each pass.
 */
package com.melmevex.five_gapp.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melmevex.five_gapp.R;

public class GuideLayerView extends View {
	private Context mContext;
	private int loaction_left = 0;
	private int loaction_top = 0;
	private int loaction_right = 0;
	private int loaction_bottom = 0;
	private int guide_string_id = 0;

	public GuideLayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public GuideLayerView(Context context) {
		this(context, null);
	}

	public GuideLayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Only stores the values and does not call invalidate, so they take effect on the next draw.
	 * It must run before the first draw, because onDraw looks up guide_string_id and the default 0
	 * is not a valid resource id for getString.
	 */
	public void setData(int __loaction_left, int __loaction_top,
			int __loaction_right, int __loaction_bottom, int __guide_string_id) {
		this.loaction_left = __loaction_left;
		this.loaction_top = __loaction_top;
		this.loaction_right = __loaction_right;
		this.loaction_bottom = __loaction_bottom;
		this.guide_string_id = __guide_string_id;

	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		RectF rect = new RectF();
		rect.left = loaction_left;
		rect.top = loaction_top;
		rect.right = loaction_right;
		rect.bottom = loaction_bottom;

		// The four strips cover everything outside the target without overlap. Example: a target
		// of (100, 200, 300, 400) on a 1080 x 1920 canvas gives a left strip 0-100 by 0-1920, a
		// top strip 100-1080 by 0-200, a bottom strip 100-1080 by 400-1920, and a right strip
		// 300-1080 by 200-400.
		RectF rect1 = new RectF();
		rect1.left = 0;
		rect1.top = 0;
		rect1.right = loaction_left;
		rect1.bottom = canvas.getHeight();

		RectF rect2 = new RectF();
		rect2.left = loaction_left;
		rect2.top  = 0;
		rect2.right = canvas.getWidth();
		rect2.bottom = loaction_top;
		
		
		RectF rect3 = new RectF();
		rect3.left = loaction_left;
		rect3.top  = loaction_bottom;
		rect3.right = canvas.getWidth();
		rect3.bottom = canvas.getHeight();
		
		
		RectF rect4 = new RectF();
		rect4.left  = loaction_right;
		rect4.top  = loaction_top;
		rect4.right = canvas.getWidth();
		rect4.bottom = loaction_bottom;

		// A transparent fill under the default blend mode leaves the pixels as they are; the
		// target stays clear because no strip covers it.
		paint.setColor(mContext.getResources().getColor(android.R.color.transparent));
		canvas.drawRect(rect, paint);
		
		
		paint.setColor(mContext.getResources().getColor(R.color.guide_layer_bg));	
		canvas.drawRect(rect1, paint);		
		canvas.drawRect(rect2, paint);
		canvas.drawRect(rect3, paint);
		canvas.drawRect(rect4, paint);
		
		Rect targetRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
		paint.setARGB(255, 255, 255, 255);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3);

		float fontScale = mContext.getResources().getDisplayMetrics().scaledDensity;
		// Converts 15 scaled pixels to pixels with rounding, e.g. scaledDensity 3 gives 45.
		int fontPx = (int) (15 * fontScale + 0.5f);
		paint.setTextSize(fontPx);
		String text = mContext.getString(this.guide_string_id);
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		// Centres the font box vertically on the whole canvas. Example: with height 1920, top -48
		// and bottom 12, the 60-pixel box starts at (1920 - 60) / 2 = 930 and the baseline sits 48
		// below that at 978.
		int baseline = targetRect.top
				+ ((targetRect.bottom - targetRect.top)
						- fontMetrics.bottom + fontMetrics.top) / 2
				- fontMetrics.top;
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text, targetRect.centerX(), baseline, paint);
	}

}
