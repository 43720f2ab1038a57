/*
 * Draws a bitmap clipped to a rounded rectangle by painting a round rect whose paint shader
 * samples the bitmap. onBoundsChange rebuilds the rectangle, and when gradientOverlay is true it
 * also layers a radial shading gradient over the bitmap through a ComposeShader.
 */
package com.telnetro.ecal.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public final class RoundedBitmapDrawable extends Drawable {
	private final float cornerRadius;
	private final RectF bounds = new RectF();
	private final BitmapShader shader;
	/**
	 * Pixels trimmed from each side of the drawn rectangle.
	 */
	private final int inset;
	private final Paint paint;
	/**
	 * When true, onBoundsChange adds the radial overlay on top of the bitmap.
	 */
	private final boolean gradientOverlay;


	/**
	 * Constructs a new rounded bitmap drawable with a custom corner radius.
	 *
	 * @param bitmap The bitmap to render
	 * @param cornerRadius The corner radius to apply
	 */
	public RoundedBitmapDrawable(Bitmap bitmap, float cornerRadius) {
		this.cornerRadius = cornerRadius;
		this.gradientOverlay = false;
		// The shader is not scaled, so the bitmap keeps its own size from the drawing origin.
		// CLAMP repeats the edge pixels past the bitmap.
		this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		this.paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(shader);
		this.inset = 0;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// Built from the width and height only, so it starts at inset,inset rather than at the
		// bounds' left and top. For example, bounds 10,10,110,60 with inset 0 give 0,0,100,50.
		this.bounds.set(inset, inset, bounds.width() - inset, bounds.height() - inset);

		if (gradientOverlay) {
			// The center y is divided by 0.7 so that the 0.7 vertical scale below lands it back on
			// the rectangle's center. The gradient stays transparent up to 70% of the radius, then
			// fades toward the last color at the edge.
			final RadialGradient gradient = new RadialGradient(this.bounds.centerX(),
					1.0f * this.bounds.centerY() / 0.70f,
					1.3f * this.bounds.centerX(), new int[]{0, 0, 0x7F000000}, new float[]{0, 0.7f, 1},
					Shader.TileMode.CLAMP);

			final Matrix matrix = new Matrix();
			matrix.setScale(1.0f, 0.7f);
			gradient.setLocalMatrix(matrix);

			// SRC_OVER lays the gradient on top of the bitmap.
			paint.setShader(new ComposeShader(shader, gradient, PorterDuff.Mode.SRC_OVER));
		}
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
	}

	@Override
	public int getOpacity() {
		// Rounded corners leave transparent pixels.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}
}
