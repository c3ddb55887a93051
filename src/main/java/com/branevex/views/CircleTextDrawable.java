/*
 * Draws a circle filled with one color, then either a bitmap cut to a smaller inner circle or
 * centered white text when no bitmap is set. Bounds are copied into a RectF on each bounds change,
 * and draw works from that copy. Alpha, color filter, dithering and filtering are applied to all
 * three paints together.
 */
package com.branevex.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.branevex.utils.StringUtils;

public final class CircleTextDrawable extends Drawable {

	private final int width = 400;
	private final int height = 400;
	private final RectF bounds = new RectF();
	private final Paint bitmapPaint = new Paint();
	private final Paint fillPaint = new Paint();
	private final Paint textPaint = new Paint();
	private Bitmap bitmap;
	private int color;
	/**
	 * Text size at draw time is textSize times textScale; both start at 0, so both setters are
	 * needed for the text to be visible.
	 */
	private float textScale;
	private float textSize;
	private String text;

	public CircleTextDrawable(int color, int textColor) {
	}

	@Override
	public void draw(Canvas canvas) {
		fillPaint.setAntiAlias(true);
		fillPaint.setDither(true);
		fillPaint.setColor(color);
		// setColor replaces the paint's alpha, so the color's own alpha is scaled by the drawable
		// alpha kept on bitmapPaint; e.g. 255 and 128 give 128.
		fillPaint.setAlpha(Color.alpha(color) * bitmapPaint.getAlpha() / 255);
		canvas.drawOval(bounds, fillPaint);
		if (bitmap != null) {
			bitmapPaint.setAntiAlias(true);
			bitmapPaint.setDither(true);
			final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			bitmapPaint.setShader(shader);
			// Inset by 20 on each side, e.g. bounds 0..400 give 20..380, leaving a ring of the
			// fill color; the shader is not scaled to fit this oval.
			final RectF dst = new RectF(bounds.left + 20, bounds.top + 20, bounds.right - 20, bounds.bottom - 20);
			canvas.drawOval(dst, bitmapPaint);
		} else {
			textPaint.setAntiAlias(true);
			textPaint.setDither(true);
			textPaint.setColor(0xFFFFFFFF);
			textPaint.setAlpha(bitmapPaint.getAlpha());
			textPaint.setTextSize(textSize * textScale);
			textPaint.setShadowLayer(1f, 0f, 1f, 0xFFFFFFFF);
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setFakeBoldText(true); 
			textPaint.setTextAlign(Paint.Align.CENTER);
			final Rect textRect = new Rect();
			// Null or empty text is replaced by "?", and the replacement is stored back in the
			// field.
			text = StringUtils.isEmpty(text) ? "?" : text;
			textPaint.getTextBounds(text, 0, text.length(), textRect);
			final float cx = bounds.left + (bounds.right - bounds.left) / 2;
			// The baseline sits half the measured text height below the center so the glyphs
			// appear centered; e.g. center 200 and height 40 give 220.
			final float cy = bounds.top + (bounds.bottom - bounds.top) / 2 + (textRect.bottom - textRect.top) / 2;
			canvas.drawText(text, cx, cy, textPaint);
		}
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		this.bounds.set(bounds);
	}

	@Override
	public void setAlpha(int alpha) {
		// A redraw is requested only when the alpha actually changes.
		if (bitmapPaint.getAlpha() != alpha) {
			bitmapPaint.setAlpha(alpha);
			fillPaint.setAlpha(alpha);
			textPaint.setAlpha(alpha);
			invalidateSelf();
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		bitmapPaint.setColorFilter(cf);
		fillPaint.setColorFilter(cf);
		textPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because the area outside the circle is left transparent.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public void setFilterBitmap(boolean filterBitmap) {
		bitmapPaint.setFilterBitmap(filterBitmap);
		fillPaint.setFilterBitmap(filterBitmap);
		textPaint.setFilterBitmap(filterBitmap);
		invalidateSelf();
	}

	@Override
	public void setDither(boolean dither) {
		bitmapPaint.setDither(dither);
		fillPaint.setDither(dither);
		textPaint.setDither(dither);
		invalidateSelf();
	}

	public void setTextScale(float textScale) {
		this.textScale = textScale;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

}
