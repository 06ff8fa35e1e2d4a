/*
 * Draws the drawable as a circle: onDraw gets it as a bitmap, takes the centred square, scales it
 * to the largest circle inside the padding and fills that circle through a clamped BitmapShader. A
 * BitmapDrawable supplies its own bitmap; any other drawable is rendered into a new ARGB_8888
 * bitmap at its intrinsic size.
 */
package com.selvator.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形显示图片的 ImageView
 */
public class RoundImageView extends ImageView {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * setTranslate resets this matrix on each draw, so no earlier transform carries over.
	 */
	private Matrix mMatrix = new Matrix();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// super.onDraw is never called, so with no drawable or no room inside the padding nothing
		// at all is drawn.
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		Bitmap bitmap = drawableToBitmap(drawable);
		if (bitmap == null) {
			return;
		}
		// 取图片中间的正方形，缩放到圆的直径
		float diameter = Math.min(width, height);
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Example: a 200×100 bitmap in a 50×80 content area gives side 100, diameter 50 and scale
		// 0.5; the translate of (−50, 0) cuts out the centre square, and the circle's top sits 15
		// below the top padding.
		float scale = diameter / side;
		mMatrix.setTranslate(-(bitmap.getWidth() - side) / 2f, -(bitmap.getHeight() - side) / 2f);
		mMatrix.postScale(scale, scale);
		float left = getPaddingLeft() + (width - diameter) / 2f;
		float top = getPaddingTop() + (height - diameter) / 2f;
		mMatrix.postTranslate(left, top);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mMatrix);
		mPaint.setShader(shader);
		canvas.drawCircle(left + diameter / 2f, top + diameter / 2f, diameter / 2f, mPaint);
	}

	private Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// Without a positive intrinsic size no bitmap can be made, and null tells onDraw to skip.
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

}
