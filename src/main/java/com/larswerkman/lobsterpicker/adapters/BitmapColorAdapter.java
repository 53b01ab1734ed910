/*
 * Reads a color picker's palette from a bitmap resource, with each bitmap row used as one color
 * index and its shades running left to right until the first fully transparent pixel. size returns
 * the row count, shades returns the length of a row's opaque run, and color returns a pixel,
 * stepping left past transparent ones.
 */
package com.larswerkman.lobsterpicker.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

import com.larswerkman.lobsterpicker.ColorAdapter;

/**
 * The BitmapColorAdapter loads the colors of a color picker from a drawable resource.
 */

public class BitmapColorAdapter implements ColorAdapter {
    /**
     * Decoded once in the constructor and read on every lookup.
     */
    private Bitmap bitmap;

    public BitmapColorAdapter(Context context, @DrawableRes int colorPickerAsset) {
        this.bitmap = BitmapFactory.decodeResource(context.getResources(), colorPickerAsset);
    }

    @Override
    public @ColorInt
    int color(int row, int index) {
        // Walk back along the row until a non-transparent pixel is found
        int pixel = bitmap.getPixel(index, row);
        // Zero is a fully transparent pixel. The first pass re-reads index and only then steps
        // left, so the row needs a non-zero pixel at or to the left of index.
        while (pixel == 0) {
            pixel = bitmap.getPixel(index--, row);
        }
        return pixel;
    }

    @Override
    public int size() {
        return bitmap.getHeight();
    }

    @Override
    public int shades(int color) {
        int[] pixels = new int[bitmap.getWidth()];
        // Copies just the one-pixel-high row numbered by the color argument into pixels.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, color, bitmap.getWidth(), 1);
        for (int i = 0; i < pixels.length; ++i) {
            if (pixels[i] == 0) {
                // The first transparent pixel ends the shades: opaque pixels at 0 to 4 and a zero
                // at 5 give 5.
                return i;
            }
        }
        // With no transparent pixel, the whole width counts as shades.
        return bitmap.getWidth();
    }
}
