/*
 * Shows the logged-in account's uid and a checkbox the user must tick before going on; the host's
 * flow callback decides what back and next do. Next is refused with a tip while the box is
 * unticked. With no logged-in user, the uid label keeps its layout text.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.base.BaseFragment;

/**
 * Second step: shows the account to be deleted; the user ticks that they understand.
 */
public class DeleteAccountCheckFragment extends BaseFragment {

    public interface IDeleteAccountCheckFlowCallback {
        void onDeleteAccountCheckBack();

        void onDeleteAccountCheckNext();
    }

    private IDeleteAccountCheckFlowCallback flowCallback;

    public void setFlowCallback(IDeleteAccountCheckFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_delete_account_check"), container, false);

        TextView txtUid = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_delete_account_check_uid");
        UGUser user = SDKManager.getInstance().getLoginedUser();
        if (user != null) {
            // Shown as "ID: " followed by the uid, e.g. "ID: 10086".
            txtUid.setText("ID: " + user.getUid());
        }

        ImageView imgBack = (ImageView) ResourceUtils.getViewByParent(view, "R.id.ug_delete_account_check_back");
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onDeleteAccountCheckBack();
                }
            }
        });

        final CheckBox checkBox = (CheckBox) ResourceUtils.getViewByParent(view, "R.id.ug_delete_account_check_box");
        TextView btnNext = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_delete_account_check_next");
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is read when Next is clicked, so ticking and unticking beforehand has no
                // other effect.
                if (!checkBox.isChecked()) {
                    ResourceUtils.showTip(activity, "R.string.ug_frag_delete_check_not_agreed");
                    return;
                }
                // No deletion happens here; the host is only told that the box was ticked.
                if (flowCallback != null) {
                    flowCallback.onDeleteAccountCheckNext();
                }
            }
        });

        return view;
    }
}
