package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads AdListener: empty callbacks. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
