/*
 * Renders text into square transparent bitmaps, slanted 45 degrees counter-clockwise, and caches
 * one bitmap per text string. getBitmap returns null for text never passed to addText, and adding
 * the same text again replaces the earlier bitmap.
 */
package net.quaritor.mobicontrol.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;

public class SashText {

    public static final int TEXT_ROTATE_DEGREES = -45;

    private final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    public void addText(String text, float bmpSize, Typeface tFace,
                        float textSize, int color, float xOffsetFromCenter) {
        // bmpSize is truncated to whole pixels for the bitmap, while the unrounded value is used
        // as the centre.
        Bitmap bmp = Bitmap.createBitmap((int) bmpSize, (int) bmpSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.TRANSPARENT);

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(tFace);
        textPaint.setTextSize(textSize);
        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.CENTER);

        canvas.rotate(SashText.TEXT_ROTATE_DEGREES, bmpSize / 2, bmpSize / 2);
        // The shift applies in the rotated frame, so it moves the text across its own slanted
        // baseline; with textSize 20 and offset 10 in a 100-pixel bitmap, the text moves 20 pixels
        // toward the top-left from centre.
        canvas.translate(0, -textSize / 2 - xOffsetFromCenter);
        canvas.drawText(text, bmpSize / 2, bmpSize / 2, textPaint);

        bitmaps.put(text, bmp);
    }

    public Bitmap getBitmap(String text) {
        return bitmaps.get(text);
    }
}
