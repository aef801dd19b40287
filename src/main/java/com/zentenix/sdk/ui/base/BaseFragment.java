/*
 * Gives every SDK screen a typed reference to its host activity and passes loading requests on to
 * it.
 */
package com.zentenix.sdk.ui.base;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Base of the SDK's screens. activity is the host; it is set on attach, or earlier by
 * BaseFragmentActivity.findOrCreateFragment.
 */
public class BaseFragment extends Fragment {

    protected BaseFragmentActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host is not a BaseFragmentActivity.
        activity = (BaseFragmentActivity) context;
    }

    /**
     * Needs activity to be set, by attach or by findOrCreateFragment.
     */
    public void showLoading() {
        activity.showLoading();
    }

    public void hideLoading() {
        activity.hideLoading();
    }
}
