/*
 * Shows an account-deletion screen with three controls and maps them to
 * IDeleteAccountOKFlowCallback. onCreateView inflates the layout by name and finds the back image,
 * the OK button and the cancel button with ResourceUtils. Each control gets a click listener that
 * calls its matching method only when a callback is set. The fragment deletes nothing itself; the
 * host that receives onDeleteAccountOK does the work.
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
 * Last step: delete the account now, or keep it and leave.
 */
public class DeleteAccountOKFragment extends BaseFragment {

    /**
     * The host implements all three: back comes from the back image, OK from the OK button and
     * cancel from the cancel button.
     */
    public interface IDeleteAccountOKFlowCallback {
        void onDeleteAccountOKBack();

        void onDeleteAccountOK();

        void onDeleteAccountCancel();
    }

    private IDeleteAccountOKFlowCallback flowCallback;

    public void setFlowCallback(IDeleteAccountOKFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_delete_account_ok"), container, false);

        ImageView imgBack = (ImageView) ResourceUtils.getViewByParent(view, "R.id.ug_delete_account_ok_back");
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onDeleteAccountOKBack();
                }
            }
        });

        TextView btnOK = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_delete_account_ok");
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onDeleteAccountOK();
                }
            }
        });

        // Cancel has its own callback, separate from back, so the host can tell a cancel tap apart
        // from a back tap.
        TextView btnCancel = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_delete_account_cancel");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onDeleteAccountCancel();
                }
            }
        });

        return view;
    }
}
