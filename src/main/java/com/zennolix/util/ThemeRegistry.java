/*
 * Holds the static lists of passcode and pattern lock themes. Each ThemeItem pairs a type code
 * with a style number and a preview drawable. The lists start as null, so loadThemes must run
 * before they are read; clearThemes empties them but keeps the list objects.
 */
package com.zennolix.util;

import com.zennolix.model.ThemeItem;
import com.bst.applock.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeRegistry {
    /**
     * Style numbers restart at 1 within each type, so a theme is identified by its type code and
     * style number together.
     */
    public static final int passcodeType = 10;
    public static final int patternType = 20;

    public static final int passcodeStyleClassic = 1;
    public static final int passcodeStyleModern = 2;
    public static final int passcodeStyleIphone = 3;
    public static final int passcodeStylePreview = 4;
    public static final int passcodeStyleCircle = 5;
    public static final int passcodeStyleLove = 6;

    public static final int patternStyleClassic = 1;
    public static final int patternStyleModern = 2;

    /**
     * Plain static fields that can be changed, holding the style chosen when none is stored.
     */
    public static int defaultPasscodeStyle = passcodeStyleLove;
    public static int defaultPatternStyle = patternStyleModern;

    public static List<ThemeItem> passcodeThemes = null;
    public static List<ThemeItem> patternThemes = null;

    /**
     * Reuses and clears any existing lists, so repeated calls add no duplicates and references
     * held elsewhere see the new contents.
     */
    public static void loadThemes() {
        if (passcodeThemes == null)
            passcodeThemes = new ArrayList<>();
        else passcodeThemes.clear();

        if (patternThemes == null)
            patternThemes = new ArrayList<>();
        else patternThemes.clear();

        passcodeThemes.add(new ThemeItem(passcodeType, passcodeStyleClassic, R.drawable.passcode_classic_0));
        // List order is not style order: Iphone (3) comes before Modern (2), so a list position
        // does not match a style number.
        passcodeThemes.add(new ThemeItem(passcodeType, passcodeStyleIphone, R.drawable.passcode_iphone_1));
        passcodeThemes.add(new ThemeItem(passcodeType, passcodeStyleModern, R.drawable.passcode_modern_2));
        passcodeThemes.add(new ThemeItem(passcodeType, passcodeStylePreview, R.drawable.preview_passcode));
        passcodeThemes.add(new ThemeItem(passcodeType, passcodeStyleCircle, R.drawable.prev_circle));
        passcodeThemes.add(new ThemeItem(passcodeType, passcodeStyleLove, R.drawable.prev_love));

        patternThemes.add(new ThemeItem(patternType, patternStyleClassic, R.drawable.pattern_classic_0));
        patternThemes.add(new ThemeItem(patternType, patternStyleModern, R.drawable.pattern_modern_1));
    }

    /**
     * Leaves the lists empty rather than null, so after a load callers get empty lists instead of
     * null.
     */
    public static void clearThemes() {
        if (patternThemes != null)
            patternThemes.clear();
        if (passcodeThemes != null)
            passcodeThemes.clear();
    }
}
