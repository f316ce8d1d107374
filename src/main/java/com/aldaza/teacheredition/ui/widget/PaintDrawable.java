package com.aldaza.teacheredition.ui.widget;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Abstract base for drawables that subclasses paint with the shared mPaint. It defaults to an
 * antialiased grey fill, and color, alpha and color filter all apply to that one paint.
 */
public abstract class PaintDrawable extends Drawable {

	protected Paint mPaint;
	
	protected PaintDrawable() {
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xffaaaaaa);
	}
	
	public void setColor(int color) {
		mPaint.setColor(color);
	}
	
	@Override
	public void setAlpha(int alpha) {
		// Paint.setColor also sets alpha, so a later setColor replaces the alpha set here.
		mPaint.setAlpha(alpha);
	}
	
	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}
	
	@Override
	public int getOpacity() {
		// Reported as translucent whatever the current color is.
		return PixelFormat.TRANSLUCENT;
	}

}
