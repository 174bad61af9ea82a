/*
 * Keeps the image's position and size in one Matrix. Touch events change it, and every change
 * passes through keepInside before it is applied. fit resets the matrix to the fitted scale
 * whenever the bitmap, the view size or a given screen size changes, and stores that scale as the
 * lower zoom bound. Touch handling is a small state machine: a first finger starts dragging, and a
 * second finger starts zooming about the midpoint of the two. Any finger lifting stops both, until
 * a new first finger comes down.
 */
package com.fenveto.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView that the user drags with one finger and zooms with two. The image starts fitted to
 * the screen, zooms from that size up to MAX_ZOOM times it, and is kept within the screen: centred
 * along a side where it is smaller than the screen, its edges never inside the screen where larger.
 */
public class DragImageView extends ImageView {
	private static final float MAX_ZOOM = 4f;
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private Activity mActivity;
	private int screenWidth;
	private int screenHeight;
	private final Matrix mMatrix = new Matrix();
	/**
	 * The scale from the last fit; zoom is clamped between it and MAX_ZOOM times it.
	 */
	private float mFitScale = 1f;
	private int mMode = NONE;
	private final PointF mLast = new PointF();
	/**
	 * The pivot is fixed when the second finger lands; later zoom steps keep scaling about it even
	 * as the fingers move.
	 */
	private final PointF mMid = new PointF();
	/**
	 * The finger spacing at the previous zoom step, so each move scales by the ratio since that
	 * step.
	 */
	private float mLastDist;

	public DragImageView(Context context) {
		this(context, null);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The MATRIX scale type makes the view draw through setImageMatrix, which fit and
		// keepInside rely on.
		setScaleType(ScaleType.MATRIX);
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void setScreenWidth(int width) {
		screenWidth = width;
		// The image is refitted at once, so a new bound drops any zoom or drag.
		fit();
	}

	public void setScreenHeight(int height) {
		screenHeight = height;
		fit();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// A new bitmap always starts fitted, dropping the previous zoom.
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private int boundWidth() {
		// Until setScreenWidth is given a positive value, the view's own width bounds the image.
		return screenWidth > 0 ? screenWidth : getWidth();
	}

	private int boundHeight() {
		return screenHeight > 0 ? screenHeight : getHeight();
	}

	/** Scales the image to fit the screen and centres it. */
	private void fit() {
		Drawable d = getDrawable();
		// Returns quietly when there is no drawable, no intrinsic width or a zero bound, for
		// example when onSizeChanged runs before a bitmap is set.
		if (d == null || d.getIntrinsicWidth() <= 0 || boundWidth() == 0 || boundHeight() == 0) {
			return;
		}
		// The smaller ratio is taken so the whole image fits. A 2000×1000 image in a 1000×1000
		// bound gives min(0.5, 1.0) = 0.5, which shows it at 1000×500.
		mFitScale = Math.min((float) boundWidth() / d.getIntrinsicWidth(),
				(float) boundHeight() / d.getIntrinsicHeight());
		// setScale drops any earlier translation and zoom, so fit always starts from the top-left
		// before keepInside centres the image.
		mMatrix.setScale(mFitScale, mFitScale);
		keepInside();
	}

	private void keepInside() {
		Drawable d = getDrawable();
		// Maps the drawable's bounds through the matrix to find where the image now lies on
		// screen.
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(r);
		mMatrix.postTranslate(shift(r.left, r.right, boundWidth()), shift(r.top, r.bottom, boundHeight()));
		setImageMatrix(mMatrix);
	}

	/**
	 * Returns the translation for one axis. A 500-wide image at start 0 in a bound of 1000 moves
	 * by (1000 - 500) / 2 - 0 = 250, which centres it. A 2000-wide image at start 100 moves by
	 * -100, bringing its left edge to 0. At start -1500 its end is at 500, which is less than
	 * 1000, so it moves by 500 to meet the right edge.
	 */
	private static float shift(float start, float end, int bound) {
		if (end - start <= bound) {
			return (bound - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < bound ? bound - end : 0;
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mMode = DRAG;
			mLast.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mLastDist = spacing(event);
			// Fingers under 10 px apart give too small a base for the distance ratio, so zooming
			// does not start and the mode stays as it was.
			if (mLastDist > 10f) {
				mMode = ZOOM;
				mMid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMode == DRAG) {
				// event.getX() reads the first pointer. mLast is updated on every move, so each
				// delta counts only once.
				mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
				mLast.set(event.getX(), event.getY());
			} else if (mMode == ZOOM && event.getPointerCount() > 1) {
				float dist = spacing(event);
				float[] values = new float[9];
				mMatrix.getValues(values);
				// Only scaling and translation are ever applied, so MSCALE_X is the current zoom.
				float scale = values[Matrix.MSCALE_X];
				// With a fit of 0.5, a current scale of 1.0 and fingers spreading from 100 to 300
				// px, the new scale of 1.0 × 3 = 3.0 is cut to 0.5 × 4 = 2.0.
				float target = Math.max(mFitScale, Math.min(mFitScale * MAX_ZOOM, scale * dist / mLastDist));
				// Scaling by target / scale about the pivot leaves the matrix at exactly the
				// clamped scale.
				mMatrix.postScale(target / scale, target / scale, mMid.x, mMid.y);
				mLastDist = dist;
			}
			// Runs after every drag or zoom step, so the image is centred again or pulled back to
			// the edges at once.
			keepInside();
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			mMode = NONE;
			break;
		default:
			break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view after
		// ACTION_DOWN.
		return true;
	}
}
