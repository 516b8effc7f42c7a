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
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        toolbar.setTitle(getString(R.string.password_style));
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        List<ThemeItem> themes = mode == 20 ? ThemeRegistry.patternThemes : ThemeRegistry.passcodeThemes;
        if (themes == null || themes.isEmpty()) {
            ThemeRegistry.loadThemes();
            themes = mode == 20 ? ThemeRegistry.patternThemes : ThemeRegistry.passcodeThemes;
        }
        int saved = mode == 20 ? AppLockPrefs.getPatternStyle(getContext()) : AppLockPrefs.getPasscodeStyle(getContext());
        LinearLayout list = (LinearLayout) findView(R.id.style_list);
        for (ThemeItem item : themes) {
            list.addView(createRow(item, item.style == saved));
        }
    }

    private View createRow(final ThemeItem item, boolean selected) {
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (8 * density);
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(pad, pad, pad, pad);
        ImageView picture = new ImageView(getContext());
        picture.setAdjustViewBounds(true);
        picture.setImageResource(item.drawableRes);
        row.addView(picture, new LinearLayout.LayoutParams(0, (int) (200 * density), 1));
        ImageView check = new ImageView(getContext());
        if (selected) {
            check.setImageResource(R.drawable.ic_check_left_black_24dp);
        }
        row.addView(check, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 20) {
                    AppLockPrefs.setPatternStyle(item.style, getContext());
                } else {
                    AppLockPrefs.setPasscodeStyle(item.style, getContext());
                }
                getFragmentManager().popBackStack();
            }
        });
        return row;
    }
}
