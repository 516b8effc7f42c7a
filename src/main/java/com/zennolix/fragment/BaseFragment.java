/*
 * Shared base for the app's screen fragments. It keeps the attached Context, calls the subclass's
 * setupViews once the view exists, and removes the subclass's back-stack listener when the view is
 * destroyed. Subclasses look up views through findView inside setupViews. They open other screens
 * with addFragment or replaceFragment, which both target R.id.main_container and push a back-stack
 * entry.
 */
package com.zennolix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bst.applock.R;

/**
 * Base class for fragment
 */
abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach and left in place by onDetach, so getContext still returns it after detach;
     * before the first attach getContext falls back to the framework value.
     */
    protected Context context = null;
    /**
     * The back-stack listener a subclass adds to the activity in setupViews. It is removed with the
     * view, so a recreated or destroyed view leaves no listener behind.
     */
    protected FragmentManager.OnBackStackChangedListener backStackListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Context getContext() {
        return this.context != null ? this.context : super.getContext();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the inflated view belongs to the fragment, so findView calls inside setupViews
        // resolve.
        setupViews();
    }

    @Override
    public void onDestroyView() {
        // Removed before super so the activity's fragment manager stops calling into this fragment
        // once its views are gone.
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroyView();
    }

    /**
     * Valid only while the fragment has a view, from onViewCreated to onDestroyView; the generic
     * return lets callers assign without a cast.
     */
    protected <T extends View> T findView(int id) {
        return getView().findViewById(id);
    }

    public abstract void setupViews();


    @Override
    public void onClick(View v) {

    }

    /**
     * Returns whichever fragment occupies R.id.main_container, or null when this fragment has no
     * activity.
     */
    public Fragment getCurrentFragment() {
        if (getActivity() != null)
            return getActivity().getSupportFragmentManager().findFragmentById(R.id.main_container);
        else
            return null;
    }

    /**
     * Keeps the current fragment in the container beneath the new one. The back-stack entry is
     * named by simple class name, for example "SettingFragment", so Back pops it. The same slide
     * animation serves enter, exit and both pop directions.
     */
    public void addFragment(Fragment fragment, boolean useAnimation) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (useAnimation) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit, R.anim.slide_right_enter, R.anim.slide_right_exit);
        }
        fragmentTransaction.add(R.id.main_container, fragment).addToBackStack(fragment.getClass().getSimpleName()).commit();
    }

    /**
     * Unlike addFragment, this removes the current occupant of R.id.main_container; the back-stack
     * entry lets Back restore it.
     */
    public void replaceFragment(Fragment fragment, boolean useAnimation) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (useAnimation) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit, R.anim.slide_right_enter, R.anim.slide_right_exit);
        }
        fragmentTransaction.replace(R.id.main_container, fragment).addToBackStack(fragment.getClass().getSimpleName()).commit();
    }
}
