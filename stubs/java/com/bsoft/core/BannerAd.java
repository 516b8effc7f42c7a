package com.bsoft.core;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;

/** Stand-in for the bsoft core banner ad: no network; load finds no ad, so the container stays empty. */
public class BannerAd {

    public BannerAd(Context context, FrameLayout container) {
    }

    public BannerAd setAdSize(AdSize adSize) {
        return this;
    }

    public BannerAd setAdUnitId(String adUnitId) {
        return this;
    }

    public void load() {
    }
}
