package com.bsoft.core;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for the bsoft core native ad: no network; load finds no ad, so the container stays empty. */
public class NativeAd {

    private NativeAd() {
    }

    public void load() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder setContainer(FrameLayout container) {
            return this;
        }

        public Builder setLayout(int layoutRes) {
            return this;
        }

        public Builder setAdId(String adId) {
            return this;
        }

        public NativeAd build() {
            return new NativeAd();
        }
    }
}
