package net.quaritor.mobicontrol.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads images from files, scaled for the screen.
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    /**
     * The image in the file scaled so that its longer side is the given size in density-independent
     * pixels; null when the file holds no image.
     */
    public static Bitmap loadBitmap(final String path, final float size, final Context context) {
        Assert.hasLength(path, "path parameter can't be empty.");
        final Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        final float target = size * context.getResources().getDisplayMetrics().density;
        final float scale = target / Math.max(bitmap.getWidth(), bitmap.getHeight());
        final int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        final int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
