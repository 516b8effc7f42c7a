/*
 * Extracts colors from a bitmap with the support Palette library. getVibrantColor builds the
 * palette synchronously on the calling thread and falls back to the colorPrimary resource when no
 * vibrant swatch is found.
 */
package com.zennolix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;

import com.bst.applock.R;

public class PaletteHelper {
    public static Palette generatePalette(Bitmap bitmap){
        return Palette.from(bitmap).generate();
    }

    public static void generatePaletteAsync(Bitmap bitmap){
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            public void onGenerated(Palette p) {
            }
        });
    }

    public static int getVibrantColor(Bitmap bitmap, Context context){
        Palette palette = generatePalette(bitmap);
        Palette.Swatch vibrant = palette.getVibrantSwatch();
        int primaryColor = ContextCompat.getColor(context, R.color.colorPrimary);
        return vibrant != null?vibrant.getRgb():primaryColor;
    }
}
