/*
 * Supplies BasePictureFragment with DigitPasscodeLock's picture key, so the chosen photo becomes
 * that style's picture.
 */
package com.zennolix.fragment;

import com.zennolix.passcode.modern.DigitPasscodeLock;

/**
 * Changes the picture of passcode style 2.
 */
public class ImageStylePictureFragment extends BasePictureFragment {

    public static ImageStylePictureFragment newInstance() {
        return new ImageStylePictureFragment();
    }

    @Override
    protected String getPictureKey() {
        // This key is both the preference name and the file name of the copied picture.
        return DigitPasscodeLock.PICTURE_KEY;
    }
}
