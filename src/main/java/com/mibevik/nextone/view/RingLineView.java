/*
 * Draws a progress ring of radial line segments over a background bitmap. setPrecent turns a
 * percentage into an end angle and invalidates. onDraw then draws one segment per degree from the
 * top of the ring down to that angle, using getDotByRadio for the inner and outer ends. The
 * ImageView's own content is drawn afterwards, on top.
 */
package com.mibevik.nextone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mibevik.nextone.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 绘制由径向线组成的进度圆环
 */
public class RingLineView extends ImageView {
	private final Paint paint;
	private Paint paintBg;
	private final Context context;
	private final int startRadio = 180;
	/**
	 * Starts at 180, so at zero percent one segment at the top is still drawn.
	 */
	private int endRadio = 180;
	private float paintWidth = 5;
	ArrayList<HashMap<String, Float>> lineList = new ArrayList<HashMap<String, Float>>();

	public RingLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		endRadio = 180;
	}

	public RingLineView(Context context) {
		this(context, null);
	}

	public void setPrecent(int precent) {
		// Integer math: 25 gives 90, 50 gives 0 (half ring), and 100 gives -180 (full ring, 361
		// segments); 1 gives 177.
		endRadio = 180 - precent * 36 / 10;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = this.getWidth();
		int height = this.getHeight();
		int centerX = width / 2;
		int centerY = height / 2;
		// The radii use integer math on the width before conversion to float: width 460 gives 153
		// and 198.
		float innerCircle = width / 2*153/230;
		float outerCircle = width / 2*198/230;
		Rect dst = new Rect(0, height/2 - width/2, width, height/2+width/2);//矩陈的大小即圈的大小
		paintBg = new Paint(Paint.ANTI_ALIAS_FLAG);
		Bitmap bitmapBg = BitmapFactory.decodeResource(getResources(), R.drawable.homepage_text_bg);
		canvas.drawBitmap(bitmapBg, null, dst, paintBg);
        // The stroke is the outer radius / 30, e.g. 6.6 px for 198.
        paintWidth=6*(outerCircle)/360*2;
        paint.setColor(getResources().getColor(R.color.prencent));
		paint.setStrokeWidth(paintWidth);

		// Angle 180 maps to the top and 90 to the right, so the ring fills clockwise.
		for (int i = 180; i >= endRadio; i--) {
			HashMap<String, Float> map1 = getDotByRadio(i, outerCircle);
			HashMap<String, Float> map2 = getDotByRadio(i, innerCircle);
			canvas.drawLine(centerX + map1.get("x"), centerY + map1.get("y"), centerX + map2.get("x"),
					centerY + map2.get("y"), paint);
		}
	      super.onDraw(canvas);
	}

	/**
	 * Returns x and y offsets from the center for an angle in degrees, with x = r sin and y = r
	 * cos; canvas y grows downward.
	 */
	HashMap<String, Float> getDotByRadio(double radio, float r) {
		HashMap<String, Float> map = new HashMap<String, Float>();
		float dotX = (float) Math.sin(Math.toRadians(radio)) * r;
		float dotY = (float) Math.cos(Math.toRadians(radio)) * r;
		map.put("x", dotX);
		map.put("y", dotY);
		return map;
	}

}
