/*
 * show displays nothing, just calls the close listener; activity and ad id go unused.
 */
package com.bsoft.core;

import android.app.Activity;

/** Stand-in for the bsoft core exit native ad: no ad to show, so show closes at once. */
public class NativeAdLoader {
    private final CloseListener closeListener;

    private NativeAdLoader(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void show() {
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    public static class AdBuilder {
        private final CloseListener closeListener;

        public AdBuilder(Activity activity, String adId, CloseListener closeListener) {
            this.closeListener = closeListener;
        }

        public AdBuilder setAutoShow(boolean autoShow) {
            return this;
        }

        public AdBuilder setCancelable(boolean cancelable) {
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader(closeListener);
        }
    }
}
