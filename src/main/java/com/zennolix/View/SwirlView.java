/*
 * Shows a fingerprint icon whose drawable follows a three-value State; setState swaps the image at
 * once, and changeState can also fade it in.
 */
package com.zennolix.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bst.applock.R;

/**
 * The fingerprint icon: grey when off, white while listening, red after an error.
 */
public class SwirlView extends ImageView {

    public enum State { OFF, ON, ERROR }

    public SwirlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts in OFF so the view shows the off drawable before any caller sets a state.
        setState(State.OFF);
    }

    public void setState(State state) {
        changeState(state, false);
    }

    public void changeState(State state, boolean animate) {
        switch (state) {
            case ON:
                setImageResource(R.drawable.ic_fingerprint_white_24dp);
                break;
            case ERROR:
                setImageResource(R.drawable.ic_fingerprint_error);
                break;
            // OFF and any other value fall here, so the off drawable is the fallback.
            default:
                setImageResource(R.drawable.ic_fingerprint_off);
                break;
        }
        // With animate set, the icon drops to 30% opacity and returns to full opacity over 200 ms.
        if (animate) {
            setAlpha(0.3f);
            animate().alpha(1f).setDuration(200);
        }
    }
}
