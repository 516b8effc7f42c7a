/*
 * Builds one row per theme of the chosen mode and checks the row whose style matches the saved
 * style. A mode equal to patternType selects the pattern themes and the pattern style; any other
 * mode selects the passcode ones. Tapping a row saves its style through AppLockPrefs and pops this
 * fragment off the back stack.
 */
package com.zennolix.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zennolix.model.ThemeItem;
import com.zennolix.passcode.AppLockPrefs;
import com.zennolix.util.ThemeRegistry;
import com.bst.applock.R;

import java.util.List;

/**
 * Lists the looks of one password mode (10 passcode, 20 pattern); a tap saves that style.
 */
public class PasswordStyleFragment extends BaseFragment {
    private int mode;

    public static PasswordStyleFragment newInstance(int mode) {
        PasswordStyleFragment fragment = new PasswordStyleFragment();
        // mode is set on the new instance before the fragment is added, and setupViews reads it to
        // choose the list.
        fragment.mode = mode;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_password_style, container, false);
    }

    @Override
    public void setupViews() {
        Toolbar toolbar = findView(R.id.toolbar);
        toolbar.setTitle(getString(R.string.password_style));
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        List<ThemeItem> themes = mode == ThemeRegistry.patternType ? ThemeRegistry.patternThemes : ThemeRegistry.passcodeThemes;
        // The saved style is read from the same mode's preference, so the check mark matches the
        // list being shown.
        int saved = mode == ThemeRegistry.patternType ? AppLockPrefs.getPatternStyle(getContext()) : AppLockPrefs.getPasscodeStyle(getContext());
        LinearLayout list = findView(R.id.style_list);
        // Rows are added in the registry's order. A saved style that matches no item leaves every
        // row unchecked.
        for (ThemeItem item : themes) {
            list.addView(createRow(list, item, item.style == saved));
        }
    }

    /** A row of item_theme: child 0 the picture, child 1 the check mark. */
    private View createRow(ViewGroup list, final ThemeItem item, boolean selected) {
        // Inflating with the list as parent but attachToRoot false gives the row the list's layout
        // params; setupViews then adds it.
        ViewGroup row = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.item_theme, list, false);
        ((ImageView) row.getChildAt(0)).setImageResource(item.drawableRes);
        if (selected) {
            ((ImageView) row.getChildAt(1)).setImageResource(R.drawable.ic_check_left_black_24dp);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same mode test as in setupViews picks which preference the tapped style goes
                // to.
                if (mode == ThemeRegistry.patternType) {
                    AppLockPrefs.setPatternStyle(item.style, getContext());
                } else {
                    AppLockPrefs.setPasscodeStyle(item.style, getContext());
                }
                // Popping closes the list right after the choice is saved.
                getFragmentManager().popBackStack();
            }
        });
        return row;
    }
}
