package com.bsoft.core;

import android.content.Context;

/** Stand-in for the bsoft core interstitial ad: no network; nothing loads, so show does nothing. */
public class InterstitialAd {

    private InterstitialAd() {
    }

    public static InterstitialAd with(Context context) {
        return new InterstitialAd();
    }

    public InterstitialAd setAutoShow(boolean autoShow) {
        return this;
    }

    public InterstitialAd setTestMode(boolean testMode) {
        return this;
    }

    public InterstitialAd setAdUnitId(String adUnitId) {
        return this;
    }

    public void load() {
    }

    public void show() {
    }
}
