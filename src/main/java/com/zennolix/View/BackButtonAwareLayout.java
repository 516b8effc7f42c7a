/*
 * Catches the Back key inside this layout and turns each press into one onBackPressed call on the
 * set listener. With no listener set, the key goes through normal dispatch. This suits windows
 * where no activity receives Back.
 */
package com.zennolix.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * A FrameLayout that hands the Back key to its listener, for windows that have no activity.
 */
public class BackButtonAwareLayout extends FrameLayout {
    private BackButtonListener backButtonListener;

    public BackButtonAwareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackButtonListener(BackButtonListener listener) {
        this.backButtonListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While a listener is set, both the down and the up event are consumed, but the listener
        // runs only on ACTION_UP, so one press gives exactly one call.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && backButtonListener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                backButtonListener.onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public interface BackButtonListener {
        void onBackPressed();
    }
}
