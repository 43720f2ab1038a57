/*
 * Draws a colored circle that fills its bounds, with either an uppercase initial or an avatar
 * bitmap on top. Colors, font, text paint and the three avatar bitmaps are static: the first
 * constructor call loads them, and every instance then reuses them. setContactDetails supplies the
 * letter and the identifier whose hash picks the circle color, and contactType chooses which
 * avatar is drawn when there is no letter to show.
 */
package com.telnetro.ecal.util;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.telnetro.ecal.R;

/**
 * Drawable capable of depicting a single letter on the background of a colored
 * tile. The tile color is selected deterministically based on the specified
 * identifier.
 */
public class LetterTileDrawable extends Drawable {
    private final String tag = LetterTileDrawable.class.getSimpleName();
    /**
     * Shared by every instance and overwritten by each draw call.
     */
    private static final Paint textPaint = new Paint();
    private static final Rect textBounds = new Rect();
    private static final char[] letterBuffer = new char[1];

    /**
     * Loaded together on the first constructor call and never reloaded.
     */
    private static TypedArray tileColors;
    private static int defaultColor;
    private static int fontColor;
    private static float letterToTileRatio;
    private static Bitmap avatarBitmap;
    private static Bitmap businessAvatarBitmap;
    private static Bitmap voicemailAvatarBitmap;

    /**
     * Per-instance paint. It carries this drawable's alpha and color filter and draws the avatar
     * bitmap.
     */
    private final Paint paint;
    private String letter;
    private String identifier;
    // 1 = default avatar, 2 = business avatar, 3 = voicemail avatar
    public int contactType = 1;
    /**
     * Multiplies both the letter size and the avatar radius.
     */
    private float scale = 1.0f;
    /**
     * Fraction of the bounds height by which the letter or avatar is shifted down.
     */
    private float verticalOffset = 0;

    /**
     * Constructor of <code>LetterTileDrawable</code>.
     *
     * @param res The <code>Resources</code> to access tile offset and colors
     */
    public LetterTileDrawable(final Resources res) {
        // Filtering and dithering smooth the avatar bitmap when it is scaled to the circle.
        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // tileColors doubles as the loaded flag, so all static resources are set together once.
        if (tileColors == null) {
            tileColors = res.obtainTypedArray(R.array.letter_tile_colors);
            defaultColor = res.getColor(R.color.letter_tile_default_color);
            fontColor = res.getColor(R.color.letter_tile_font_color);
            // With base and pbase both 1, the fraction comes back unscaled.
            letterToTileRatio = res.getFraction(R.fraction.letter_to_tile_ratio, 1, 1);
            avatarBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_list_item_avatar);
            businessAvatarBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_list_item_businessavatar);
            voicemailAvatarBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_voicemail_avatar);
            textPaint.setTypeface(Typeface.create(
                    res.getString(R.string.letter_tile_letter_font_family), Typeface.NORMAL));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setAntiAlias(true);
        }
    }

    @Override
    public void draw(final Canvas canvas) {
        final Rect bounds = getBounds();
        // Nothing is drawn while the drawable is hidden or has empty bounds.
        if (!isVisible() || bounds.isEmpty()) {
            return;
        }
            final Paint textPaint = LetterTileDrawable.textPaint;
            int color = defaultColor;
            // Voicemail contacts and an empty identifier use the default color. Otherwise the
            // absolute hash picks one of 8 tile colors, for example hash -13 gives index 5.
            // getColor falls back to the default color if that index has no color.
            if (!TextUtils.isEmpty(identifier) && contactType != 3) {
                final int hashCode = Math.abs(identifier.hashCode());
                color = tileColors.getColor(hashCode % 8, defaultColor);
            }
            textPaint.setColor(color);
            // The circle takes this drawable's alpha, not the alpha of the tile color.
            textPaint.setAlpha(paint.getAlpha());

            // Draw a circle of color
            final RectF circleRect = new RectF(getBounds());
            // The whole bounds are filled, so bounds that are not square give an oval.
            canvas.drawOval(circleRect, textPaint);

            // Only ASCII letters are drawn; anything else falls back to an avatar bitmap
            boolean displayLetter = false;
            // Only an ASCII letter first character is shown. Digits, symbols and other scripts
            // fall back to an avatar.
            if (letter != null && letter.length() > 0) {
                final char first = letter.charAt(0);
                displayLetter = ('A' <= first && first <= 'Z') || ('a' <= first && first <= 'z');
            }
            if (displayLetter) {
                letterBuffer[0] = Character.toUpperCase(letter.charAt(0));
                final int minDimension = Math.min(getBounds().width(), getBounds().height());
                // For example, 100x80 bounds, scale 1 and ratio 0.5 give text size 40.
                textPaint.setTextSize(minDimension * (scale * letterToTileRatio));
                textPaint.getTextBounds(letterBuffer, 0, 1, textBounds);
                textPaint.setColor(fontColor);
                final Rect tileBounds = getBounds();
                final float x = tileBounds.centerX();
                // Adding half the glyph height to the center puts the baseline low enough to
                // center the letter. For example, centerY 40 with glyph height 30 gives baseline
                // 55.
                final float y = tileBounds.centerY() + tileBounds.height() * verticalOffset +
                        textBounds.height() / 2;
                // Draw the letter in the center of the tile
                canvas.drawText(letterBuffer, 0, 1, x, y, textPaint);
            } else {
                Bitmap avatarBitmap;
                // 2 selects the business avatar, 3 the voicemail avatar, and any other value the
                // default avatar.
                switch (contactType) {
                    case 2:
                        avatarBitmap = businessAvatarBitmap;
                        break;
                    case 3:
                        avatarBitmap = voicemailAvatarBitmap;
                        break;
                    default:
                        avatarBitmap = LetterTileDrawable.avatarBitmap;
                        break;
                }

                final int iconWidth = avatarBitmap.getWidth();
                final int iconHeight = avatarBitmap.getHeight();
                final Rect destinationCircleRect = copyBounds();
                // For example, bounds 0,0,100,80 with scale 1 and no offset give radius 40 and the
                // square 10,0,90,80.
                final int circleRadius = (int) (scale * Math.min(destinationCircleRect.width(), destinationCircleRect.height()) /
                        2.0f);
                destinationCircleRect.set(destinationCircleRect.centerX() - circleRadius,
                        (int) (destinationCircleRect.centerY() - circleRadius + verticalOffset *
                                destinationCircleRect.height()), destinationCircleRect.centerX() +
                        circleRadius,
                        (int) (circleRadius + destinationCircleRect.centerY() + verticalOffset *
                                destinationCircleRect.height()));
                // The shared textBounds is reused as the source rectangle covering the whole
                // bitmap.
                textBounds.set(0, 0, iconWidth, iconHeight);
                canvas.drawBitmap(avatarBitmap, textBounds, destinationCircleRect, paint);
            }
        }

    @Override
    public void setAlpha(final int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(final ColorFilter filter) {
        paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        // Reports opaque whatever the alpha.
        return PixelFormat.OPAQUE;
    }

    /**
     * Does not invalidate, so the new details show up on the next draw.
     */
    public final void setContactDetails(final String letter, final String identifier) {
        this.letter = letter;
        this.identifier = identifier;
    }
}
