/*
 * Draws a bar strip along a baseline. Each kept value gets an equal-width slot, and the values 20,
 * 25 and 55 become bars one, two or three quarter-heights tall, each in its own color. Every other
 * slot end gets a numbered tick label. The constructor trims the data and builds the labels, and
 * onMeasure records the spec sizes. onDraw rebuilds all spacing from those sizes on every pass, so
 * nothing is sized properly before a measure.
 */
package com.mibevik.nextone.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.mibevik.nextone.R;
import com.mibevik.nextone.common.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class MyStepShowView extends View {
	private float mGradientWidth;
	private float mGradientHeight;
	private List<Integer> data = new ArrayList<Integer>();
	private ArrayList<String> xLableTexts = new ArrayList<String>();
	private float xLableTextPaddingBottom;// x轴Lable的Text的padding值(底)
	private float xLableHeight;// x轴lable除开文本的高度
	private float yLableTextPaddingLeft;// y轴Lable的Text的paddinn值(左)
	private float yLableWidth;// y轴的lable的宽度除开text的宽度
	private float yOneSpacingHeight;// 一个点的Y轴的高度
	private float xSpacingWidth;
	private float textSize;
	private Context ctx;

	/**
	 * context must be an Activity, since it is cast to one. More than twelve values are cut to the
	 * first thirteen through subList, which stays backed by theData. A null list leaves data null,
	 * and drawing then stops after the baseline.
	 */
	public MyStepShowView(Context context, AttributeSet attrs, ArrayList<Integer> theData) {
		super(context, attrs);
		ctx = context;
		if (theData != null && theData.size() > 12) {
			data = theData.subList(0, 13);
		} else {
			data = theData;
		}
		if (data != null && data.size() > 0) {

			// One label per pair of values: 13 values give the six labels 1, 3, 5, 7, 9 and 11.
			for (int i = 0; i < data.size() / 2; i++) {
				xLableTexts.add(String.valueOf(i * 2 + 1));
			}
		}
		setFocusable(true);
		Activity activity = (Activity) context;
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
	}

	public MyStepShowView(Context context, AttributeSet attrs) {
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
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mGradientHeight = MeasureSpec.getSize(heightMeasureSpec);
		mGradientWidth = MeasureSpec.getSize(widthMeasureSpec);
	}

	private void initDraw(Canvas canvas, Paint paint) {

		/************* 画坐标尺 **************************/
		paint.setColor(ctx.getResources().getColor(R.color.white));
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1);
		paint.setTextSize(ctx.getResources().getDimension(R.dimen.size_24));
		paint.setTypeface(MyApplication.typeFace3);
		textSize = paint.getTextSize();
		xLableTextPaddingBottom = textSize;
		xLableHeight = mGradientHeight / 50;
		yLableTextPaddingLeft = textSize;
		yLableWidth = mGradientWidth / 50;
		// The left margin is textSize plus a fiftieth of the width. The baseline sits textSize
		// plus a fiftieth of the height above the bottom, and a quarter of the space above it is
		// one bar unit.
		yOneSpacingHeight = (mGradientHeight - xLableTextPaddingBottom - xLableHeight) / 4;
		// 画线
		canvas.drawLine(yLableTextPaddingLeft + yLableWidth, mGradientHeight - xLableTextPaddingBottom - xLableHeight, mGradientWidth,
				mGradientHeight - xLableTextPaddingBottom - xLableHeight, paint);
		// 用户点数据
		if (data == null || data.size() == 0) {
			return;
		}
		// Example: width 1000 and textSize 24 give a margin of 44, and 13 values give slots of 956
		// / 13, about 73.5 px.
		xSpacingWidth = (mGradientWidth - yLableTextPaddingLeft - yLableWidth) / (float) (data.size());
		// Value i fills slot i and has its tick at the slot's right edge.
		for (int i = 0; i < data.size(); i++) {
			paint.setColor(ctx.getResources().getColor(R.color.white));
			float startX = yLableTextPaddingLeft + yLableWidth + xSpacingWidth * (i);
			float stopX = yLableTextPaddingLeft + yLableWidth + xSpacingWidth * (i + 1);
			float theY = mGradientHeight - xLableTextPaddingBottom - xLableHeight;
			canvas.drawLine(stopX, theY, stopX, theY + xLableHeight, paint);
			// Labels 1, 3, 5, ... stand at the ends of slots 0, 2, 4, ...: tick i shows
			// xLableTexts.get(i / 2).
			if (i % 2 == 0 && i / 2 < xLableTexts.size()) {
				canvas.drawText(xLableTexts.get(i / 2), stopX - (textSize * 3) / 2, xLableHeight + theY + textSize / 2, paint);
			}

			// 画矩形
			int num = data.get(i);
			// Any value other than 20, 25 or 55 keeps the one-unit height and the white color set
			// at the top of the loop.
			float yHeight = yOneSpacingHeight;
			switch (num) {
			case 20:
				yHeight = yOneSpacingHeight;
				paint.setColor(ctx.getResources().getColor(R.color.sleep_20));
				break;
			case 25:
				yHeight = yOneSpacingHeight * 2;
				paint.setColor(ctx.getResources().getColor(R.color.sleep_25));
				break;
			case 55:
				yHeight = yOneSpacingHeight * 3;
				paint.setColor(ctx.getResources().getColor(R.color.sleep_55));
				break;
			}

			// The bar rises from the baseline to its unit height; coordinates are truncated to
			// int.
			Rect rect = new Rect((int) (startX), (int) (theY - yHeight), (int) (stopX), (int) (theY));
			canvas.drawRect(rect, paint);

		}
	}

}
