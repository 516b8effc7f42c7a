/*
 * Supplies BasePictureFragment with PassLockView's picture key, so the chosen photo becomes the
 * picture that view loads.
 */
package com.zennolix.fragment;

import com.zennolix.passcode.modern.PassLockView;

/**
 * Changes the picture of passcode style 4.
 */
public class EmotionPictureFragment extends BasePictureFragment {

    public static EmotionPictureFragment newInstance() {
        return new EmotionPictureFragment();
    }

    @Override
    protected String getPictureKey() {
        // This key is both the preference name and the file name of the copied picture.
        return PassLockView.PICTURE_KEY;
    }
}
