/*
 * Shows an account-deletion screen and turns its back and next taps into calls on
 * IDeleteAccountFlowCallback. onCreateView inflates the layout and finds both views by resource
 * name through ResourceUtils. Each listener checks the callback at tap time, so the host can set
 * it before or after the view exists.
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
 * First step of the account deletion: what deleting means.
 */
public class DeleteAccountFragment extends BaseFragment {

    public interface IDeleteAccountFlowCallback {
        void onDeleteAccountBack();

        void onDeleteAccountNext();
    }

    /**
     * Null until setFlowCallback runs; a tap before then is ignored.
     */
    private IDeleteAccountFlowCallback flowCallback;

    public void setFlowCallback(IDeleteAccountFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_delete_account"), container, false);

        ImageView imgBack = (ImageView) ResourceUtils.getViewByParent(view, "R.id.ug_delete_account_back");
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onDeleteAccountBack();
                }
            }
        });

        // The view found under this name must be a TextView or a subclass, or the cast throws
        // ClassCastException.
        TextView btnNext = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_delete_account_next");
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onDeleteAccountNext();
                }
            }
        });

        return view;
    }
}
