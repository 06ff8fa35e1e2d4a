/*
 * Wraps a bitmap as a drawable that paints its centred square as a circle. The constructor binds a
 * clamped BitmapShader to the paint and takes the bitmap's shorter side as both intrinsic sizes.
 * onBoundsChange sets the shader's matrix so that square is scaled to the smaller side of the
 * bounds and centred in them. draw then fills the circle of that diameter at the bounds' centre,
 * and alpha and colour filter go to the same paint.
 */
package com.selvator.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 把 Bitmap 画成圆形的 Drawable
 */
public class CircleImageDrawable extends Drawable {

	private Paint mPaint;
	/**
	 * Shorter side of the bitmap: the size of the cropped square and the intrinsic width and
	 * height.
	 */
	private int mWidth;
	private Bitmap mBitmap;

	public CircleImageDrawable(Bitmap bitmap) {
		mBitmap = bitmap;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		mWidth = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// 取图片中间的正方形，缩放到显示区域
		float size = Math.min(bounds.width(), bounds.height());
		// Example: a 300×200 bitmap in 100×100 bounds gives mWidth 200 and scale 0.5, with a
		// translate of (−50, 0) to cut out the centre square.
		float scale = size / mWidth;
		Matrix matrix = new Matrix();
		matrix.setTranslate(-(mBitmap.getWidth() - mWidth) / 2f, -(mBitmap.getHeight() - mWidth) / 2f);
		matrix.postScale(scale, scale);
		matrix.postTranslate(bounds.left + (bounds.width() - size) / 2f, bounds.top + (bounds.height() - size) / 2f);
		mPaint.getShader().setLocalMatrix(matrix);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		float radius = Math.min(bounds.width(), bounds.height()) / 2f;
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, mPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		return mWidth;
	}

	@Override
	public int getIntrinsicHeight() {
		return mWidth;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

}
