/*
 * Makes a grid that is always as tall as all of its rows, by replacing the height spec it is
 * measured with.
 */
package com.melmevex.five_gapp.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView for use inside a ScrollView: it measures to the height of all its rows, so it never
 * scrolls by itself. Must extend GridView directly: GoodExchangeAdapter reads GridView's private
 * fields through getClass().getSuperclass().
 */
public class MyGridView extends GridView
{
	public MyGridView(Context context)
	{
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// AT_MOST with a huge size makes GridView measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
