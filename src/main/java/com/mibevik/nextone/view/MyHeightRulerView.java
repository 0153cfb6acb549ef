/*
 * Draws a vertical centimetre ruler whose ticks and labels move with currHeight, plus a fixed red
 * pointer marking that value. onMeasure stores the view size. Each onDraw recomputes tick lengths
 * from the width and tick spacing from the height, so the drawing scales with the view. Ticks run
 * from min(currHeight + 10, maxHeight) down to minHeight, and tick i is drawn at y = (currHeight +
 * 10 - i) * spacing.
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

/** 
 * 单位是厘米
 */  
public class MyHeightRulerView extends View {
	/** 左间距*/
	private static float SPACING_Left = 0 ;
	/**
	 * These static lengths are overwritten from the view width on every draw and are shared by all
	 * instances.
	 */
	private static float tenLineWidth = 45;
	private static float fiveLineWidth = 35;
	private static float oneLineWidth = 20;
	private float mGradientWidth;
	private float mGradientHeight;
	/**
	 * Pixels between one-centimetre ticks, set to a fiftieth of the view height on each draw.
	 */
	public float oneDottedSpacing = 20;
	
	/**
	 * The value under the pointer, meant to lie within minHeight to maxHeight; a new value appears
	 * only after a redraw.
	 */
	public int currHeight = 165;
	public int minHeight = 20;
	public int maxHeight = 220;
	
	float textSize = 0;
	
	private Context ctx;

	/**
	 * The context is cast to Activity, so constructing this view with any other context throws
	 * ClassCastException.
	 */
	public MyHeightRulerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
		setFocusable(true);
		/** 取得显示信息*/  
		Activity a = (Activity) context;
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);  
	}

	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		initDraw(canvas, paint);
	}
	
	/**
	 * Every touch is consumed and nothing changes, so the shown value moves only when currHeight
	 * is set and the view redrawn.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// the size measured in this pass: the first one comes before any layout
		mGradientWidth = this.getMeasuredWidth();
		mGradientHeight = this.getMeasuredHeight();
	}
    /**
     * 绘制刻度尺和指针
     */
    private void initDraw(Canvas canvas ,Paint paint) {
    	
    	//初始化
    	paint.setColor(Color.BLACK);
    	paint.setAntiAlias(true);
		paint.setStrokeWidth(3);
		//设置刻度尺数字
		paint.setTextSize(ctx.getResources().getDimension(R.dimen.size_36));
		paint.setTypeface(MyApplication.typeFace1);
		//刻度线长度与左间隔
		tenLineWidth = mGradientWidth/2;
		// Multiples of five get three quarters of the ten-mark length and plain ticks half of it;
		// all ticks are drawn leftward from the right edge.
		fiveLineWidth = tenLineWidth * 0.75f;
		oneLineWidth = tenLineWidth * 0.50f;
		// Height divided by 50, so the view spans 50 centimetres; e.g. 500 px gives 10 px per
		// centimetre.
		oneDottedSpacing = (mGradientHeight/5)/10;
		SPACING_Left = mGradientWidth * 0.05f;
		
		for(int i = currHeight + 10 > maxHeight ? maxHeight : currHeight + 10; i >= minHeight; i--){
			if(i % 10 == 0){
				//巨型刻度线
				canvas.drawText(String.valueOf(i), SPACING_Left, 20+(currHeight + 10 - i)*oneDottedSpacing, paint);
				// With 10 px spacing and currHeight 165, the 170 line sits at y = 50 and the 160
				// line at y = 150, each label 20 px lower. Near the top the start is capped:
				// currHeight 215 starts at 220, drawn at y = 50.
				canvas.drawLine(mGradientWidth-tenLineWidth, (currHeight + 10 - i)*oneDottedSpacing, mGradientWidth, (currHeight + 10 - i)*oneDottedSpacing, paint);
			}else if(i % 5 == 0){
				//大型刻度线
				canvas.drawLine(mGradientWidth-fiveLineWidth, (currHeight + 10 - i)*oneDottedSpacing, mGradientWidth, (currHeight + 10 - i)*oneDottedSpacing, paint);
			}else{
				//普通刻度线
				canvas.drawLine(mGradientWidth-oneLineWidth, (currHeight + 10 - i)*oneDottedSpacing, mGradientWidth, (currHeight + 10 - i)*oneDottedSpacing, paint);
			}
		}
		
		//红色指针
		paint.setStrokeWidth(5);
		paint.setColor(Color.RED);
		// y = 10 * spacing is where tick i equals currHeight, so the red line marks the current
		// value: 100 px down in the 500 px example.
		canvas.drawLine(mGradientWidth-tenLineWidth, oneDottedSpacing*10, mGradientWidth, oneDottedSpacing*10, paint);
    }
    
}
