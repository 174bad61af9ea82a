/*
 * Draws a ring chart: four filled wedges sized by setData, starting at the top and running
 * clockwise, then a white disc inset 10 pixels covering all but the outer band.
 */
package com.fenveto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MyView extends View {

	private Paint mPaint;
	/**
	 * Sweep angles in degrees; the defaults draw four equal quarters.
	 */
	private float mAngle1 = 90f, mAngle2 = 90f, mAngle3 = 90f, mAngle4 = 90f;

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MyView(Context context) {
		super(context);
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		RectF oval = new RectF(0, 0, getWidth(), getHeight());
		mPaint.setColor(0xff5ccec1);
		canvas.drawArc(oval, 270f, mAngle1, true, mPaint);
		mPaint.setColor(0xff288ce6);
		// Each wedge starts where the previous ended, modulo 360. Example: setData(180, 90, 45,
		// 45) starts wedges at 270, 90, 180 and 225; sums under 360 leave a gap.
		canvas.drawArc(oval, (270f + mAngle1) % 360, mAngle2, true, mPaint);
		mPaint.setColor(0xfff4436d);
		canvas.drawArc(oval, (270f + mAngle1 + mAngle2) % 360, mAngle3, true, mPaint);
		mPaint.setColor(0xffffa200);
		canvas.drawArc(oval, (270f + mAngle1 + mAngle2 + mAngle3) % 360, mAngle4, true, mPaint);

		RectF oval2 = new RectF(10, 10, getWidth() - 10, getHeight() - 10);

		mPaint.setColor(0xffffffff);
		canvas.drawArc(oval2, 0, 360, true, mPaint);
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
	}

	public void setData(float angle1, float angle2, float angle3, float angle4) {
		mAngle1 = angle1;
		mAngle2 = angle2;
		mAngle3 = angle3;
		mAngle4 = angle4;

		// Schedules onDraw; usable off the UI thread.
		postInvalidate();
	}
}
