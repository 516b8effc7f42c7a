package com.image.loader;

import android.content.Context;
import android.widget.ImageView;

/** Stand-in for the image loading library: sets the drawable resource directly, no caching. */
public class ImageFetcher {
    private int resId;

    private ImageFetcher() {
    }

    public static ImageFetcher with(Context context) {
        return new ImageFetcher();
    }

    public ImageFetcher load(int resId) {
        this.resId = resId;
        return this;
    }

    public void into(ImageView imageView) {
        imageView.setImageResource(resId);
    }
}
