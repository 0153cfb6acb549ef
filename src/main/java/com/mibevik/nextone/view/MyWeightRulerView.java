/*
 * Draws a horizontal weight ruler with ticks a thirtieth of the width apart and labels on each
 * multiple of ten. The current value sits at two thirds of the width under a red marker. Callers
 * set the public weight fields, and every onDraw rebuilds tick heights and spacing from the sizes
 * captured in onMeasure, so a change to currWeight shows only on the next redraw. Touches are
 * consumed but ignored.
 */
package com.mibevik.nextone.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.mibevik.nextone.R;
import com.mibevik.nextone.common.MyApplication;

public class MyWeightRulerView extends View {
	private float mGradientWidth;
	private float mGradientHeight;
	private float paintWidth = 3;
	/**
	 * Pixels per weight unit; overwritten with width / 30 on every draw.
	 */
	public float oneDottedSpacing = 20;

	public int currWeight = 60;
	public int minWeight = 25;
	public int maxWeight = 150;

	/**
	 * These are static, so the tick sizes are shared by all instances and hold whatever the last
	 * drawing instance computed.
	 */
	private static float SPACING_HEIGHT = 0;
	private static float tenLineHeight = 45;
	private static float fiveLineHeight = 35;
	private static float oneLineHeight = 20;
	private Context ctx;

	public MyWeightRulerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		setFocusable(true);
		Activity activity = (Activity) context;
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		initDraw(canvas, paint);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes each event, so it is not passed back up to parent views.
		return true;// 不对touch事件处理
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// the size measured in this pass: the first one comes before any layout
		mGradientWidth = getMeasuredWidth();
		mGradientHeight = getMeasuredHeight();
	}

	/**
	 * 从当前体重+10向下画刻度，红线标出当前体重
	 * @param canvas
	 * @param paint
	 */
	private void initDraw(Canvas canvas, Paint paint) {

		/************* 画坐标尺 **************************/
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3);
		paint.setTextSize(45);
		paint.setTextSize(ctx.getResources().getDimension(R.dimen.size_36));
		paint.setTypeface(MyApplication.typeFace1);
		tenLineHeight = mGradientHeight / 2;
		fiveLineHeight = tenLineHeight * 0.75f;
		oneLineHeight = tenLineHeight * 0.5f;
		oneDottedSpacing = (mGradientWidth / 3) / 10;
		SPACING_HEIGHT = mGradientHeight * 0.35f;

		// Drawing starts at currWeight + 10, capped at maxWeight, so no tick is drawn above the
		// maximum.
		int endRadio = currWeight+10> maxWeight?maxWeight:currWeight+10;
		// Each tick's x is width - spacing * (currWeight + 10 - i). Example: width 900 gives 30 px
		// spacing; with currWeight 60, weight 70 is at 900, 60 at 600 and 40 at 0, so lower
		// weights fall left of the view.
		for (int i = endRadio; i >= minWeight; i--) {
			// Multiples of ten get full ticks (half the view height) and a label, multiples of
			// five get three-quarter ticks, and all others half ticks.
			if (i % 10 == 0) {
				// Each label is drawn 30 px left of its tick, with its baseline at 0.35 of the
				// height.
				canvas.drawText(String.valueOf(i), mGradientWidth - oneDottedSpacing * (currWeight + 10 - i) - 30, SPACING_HEIGHT, paint);
				canvas.drawLine(mGradientWidth - oneDottedSpacing * (currWeight + 10 - i), mGradientHeight - tenLineHeight,
						mGradientWidth - oneDottedSpacing * (currWeight + 10 - i), mGradientHeight, paint);
			} else if (i % 5 == 0) {
				canvas.drawLine(mGradientWidth - oneDottedSpacing * (currWeight + 10 - i), mGradientHeight - fiveLineHeight,
						mGradientWidth - oneDottedSpacing * (currWeight + 10 - i), mGradientHeight, paint);
			} else {
				canvas.drawLine(mGradientWidth - oneDottedSpacing * (currWeight + 10 - i), mGradientHeight - oneLineHeight,
						mGradientWidth - oneDottedSpacing * (currWeight + 10 - i), mGradientHeight, paint);
			}
		}
		paint.setStrokeWidth(5);
		paint.setColor(Color.RED);
		// The red marker is at width - 10 * spacing, which is exactly where currWeight lands.
		canvas.drawLine(mGradientWidth - oneDottedSpacing * (10), mGradientHeight - tenLineHeight, mGradientWidth - oneDottedSpacing * (10),
				mGradientHeight, paint);

	}

}
