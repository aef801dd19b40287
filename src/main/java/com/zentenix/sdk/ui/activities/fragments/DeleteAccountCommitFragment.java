/*
 * Builds an account-deletion step screen and forwards its two taps to the
 * IDeleteAccountCommitFlowCallback the host has set. onCreateView inflates the layout and looks up
 * the back image and the next button by resource name through ResourceUtils. Each click calls one
 * callback method. The fragment keeps no other state, so the host decides where back and next
 * lead.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.ui.base.BaseFragment;

/**
 * Third step: explains the waiting period before the request is submitted.
 */
public class DeleteAccountCommitFragment extends BaseFragment {

    public interface IDeleteAccountCommitFlowCallback {
        void onDeleteAccountCommitBack();

        void onDeleteAccountCommitNext();
    }

    /**
     * Set by the host through setFlowCallback; while it is null, taps do nothing.
     */
    private IDeleteAccountCommitFlowCallback flowCallback;

    public void setFlowCallback(IDeleteAccountCommitFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and view IDs are resolved from their names at run time. attachToRoot is false
        // because the fragment manager adds the returned view to the container itself.
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_delete_account_commit"), container, false);

        ImageView imgBack = (ImageView) ResourceUtils.getViewByParent(view, "R.id.ug_delete_account_commit_back");
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onDeleteAccountCommitBack();
                }
            }
        });

        TextView btnNext = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_delete_account_commit_next");
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onDeleteAccountCommitNext();
                }
            }
        });

        return view;
    }
}
