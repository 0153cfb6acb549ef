/*
 * Draws a week bar chart: seven equal slots along a baseline, each with a day label under it, a
 * bar scaled against a caller-given maximum, and the value written above the bar. The
 * four-argument constructor supplies the values and that maximum, and onMeasure stores the spec
 * sizes. Each onDraw recomputes the layout from those sizes and picks the day labels from the
 * default locale, starting with Sunday.
 */
package com.mibevik.nextone.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.mibevik.nextone.R;
import com.mibevik.nextone.common.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyWeekStepShowView extends View {
	private float mGradientWidth;
	private float mGradientHeight;
	private List<Integer> data = new ArrayList<Integer>();
	private ArrayList<String> xLableTexts = new ArrayList<String>();
	private float xLableTextPaddingBottom;// x轴Lable的Text的padding值(底)
	private float xLableHeight;// x轴lable除开文本的高度
	private float yLableWidth;// y轴的lable的宽度除开text的宽度
	private float yOneSpacingHeight;// 一个点的Y轴的高度
	private float xSpacingWidth;
	private float xZhuZiWidth;
	
	private int dataMaxStep = 100;
	private float textSize;
	private Context ctx;

	public MyWeekStepShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		setFocusable(true);
		Activity activity = (Activity) context;
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
	}
	
	/**
	 * initDraw draws the first seven values of theData; the two-argument constructor leaves none.
	 */
	public MyWeekStepShowView(Context context, AttributeSet attrs, ArrayList<Integer> theData, int maxYNum) {
		super(context, attrs);
		ctx = context;
		dataMaxStep = maxYNum;
		data = theData;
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
		paint.setStrokeWidth(2);
		paint.setTextSize(ctx.getResources().getDimension(R.dimen.size_24));
		paint.setTypeface(MyApplication.typeFace3);
		textSize = paint.getTextSize();
		
		String lan = Locale.getDefault().getLanguage();
		// Chinese locales get day characters and all others single-letter initials; both lists run
		// Sunday to Saturday.
		if ("zh".equalsIgnoreCase(lan)) {
			xLableTexts.add("日");
			xLableTexts.add("一");
			xLableTexts.add("二");
			xLableTexts.add("三");
			xLableTexts.add("四");
			xLableTexts.add("五");
			xLableTexts.add("六");
		}
		else {
			xLableTexts.add("S");
			xLableTexts.add("M");
			xLableTexts.add("T");
			xLableTexts.add("W");
			xLableTexts.add("T");
			xLableTexts.add("F");
			xLableTexts.add("S");
		}
		
		xLableTextPaddingBottom = textSize;
		xLableHeight = mGradientHeight / 50;

		// 画线
		paint.setColor(Color.WHITE);
		canvas.drawLine(yLableWidth, mGradientHeight - xLableTextPaddingBottom - xLableHeight + 2, mGradientWidth, mGradientHeight - xLableTextPaddingBottom
				- xLableHeight + 2, paint);

		// 画柱子
		xSpacingWidth = (mGradientWidth - yLableWidth) / (float) (7);

		// A zero maximum makes every bar flat instead of dividing by zero.
		if (dataMaxStep == 0) {
			yOneSpacingHeight = 0;
		} else {
			// Example: height 500 and maximum 1000 give 0.4 px per unit, so a value of 750 draws a
			// 300 px bar.
			yOneSpacingHeight = mGradientHeight *4 / 5 / dataMaxStep;
		}
		xZhuZiWidth = xSpacingWidth / 2;

		for (int i = 0; i < 7 && i < data.size(); i++) {
			// startX is the slot center and the bar is half a slot wide, so for i = 2 with 100 px
			// slots the bar spans 225 to 275.
			float startX = yLableWidth + xSpacingWidth * (i + 0.5f);
			float theY = mGradientHeight - xLableTextPaddingBottom - xLableHeight;

			// 画字
			paint.setColor(Color.BLACK);
			// The label sits under the baseline, shifted left by half the text size to center a
			// single glyph.
			canvas.drawText(xLableTexts.get(i), startX - textSize / 2, xLableHeight + theY + textSize * 7 / 8, paint);

			// 画矩形
			paint.setColor(ctx.getResources().getColor(R.color.sleep_55));
			float yHeight = (data.get(i) * yOneSpacingHeight);
			Rect rect = new Rect((int) (startX - xZhuZiWidth / 2), (int) (theY - yHeight), (int) (xZhuZiWidth / 2 + startX), (int) (theY));
			canvas.drawRect(rect, paint);
			paint.setColor(ctx.getResources().getColor(R.color.white));
			// Negative values get no number above them.
			if (data.get(i) >= 0) {
				String dataStr = "" + String.valueOf(data.get(i));
				// Shifting left by a quarter of textSize per character roughly centers the number
				// over the bar; the text sits half a textSize above the bar top.
				canvas.drawText(dataStr, startX - (dataStr.length() * textSize) / 2/2 , theY - yHeight - textSize/2, paint);
			}
		}

	}

	
}
