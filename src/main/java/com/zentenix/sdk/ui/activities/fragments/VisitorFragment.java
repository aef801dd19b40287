/*
 * Builds the guest screen, shows the logged-in user's uid, swaps the title when the host activity
 * was started with fromLogin set, and routes taps to IVisitorFlowCallback. The title and uid are
 * read only once, in onCreateView: the flag from the activity intent and the user from SDKManager.
 * They are not refreshed afterwards. The back image and the continue button both lead to
 * onVisitorContinued, so only the upgrade button reaches onVisitorUpgradeAccount.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.base.BaseFragment;

/**
 * Shown to a guest: bind the account, or go on playing as a guest.
 */
public class VisitorFragment extends BaseFragment {

    public interface IVisitorFlowCallback {
        void onVisitorUpgradeAccount();

        void onVisitorContinued();
    }

    private IVisitorFlowCallback flowCallback;

    public void setFlowCallback(IVisitorFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Opened right after a guest login, the title says so.
        boolean fromLogin = getActivity().getIntent().getBooleanExtra("fromLogin", false);
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_visitor"), container, false);

        TextView txtTitle = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_visitor_title");
        // When the extra is missing it defaults to false, and the layout's own title stays.
        if (fromLogin) {
            txtTitle.setText(ResourceUtils.getString(activity, "R.string.ug_frag_visitor_title_login"));
        }

        TextView txtUid = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_visitor_uid");
        UGUser user = SDKManager.getInstance().getLoginedUser();
        // With no logged-in user the uid text keeps its layout value; otherwise a uid of 12345
        // shows as ID: 12345.
        if (user != null) {
            txtUid.setText("ID: " + user.getUid());
        }

        ImageView imgBack = (ImageView) ResourceUtils.getViewByParent(view, "R.id.ug_visitor_back");
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back counts as continuing as a guest: it calls the same method as the continue
                // button.
                if (flowCallback != null) {
                    flowCallback.onVisitorContinued();
                }
            }
        });

        TextView btnUpgrade = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_visitor_upgrade");
        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onVisitorUpgradeAccount();
                }
            }
        });

        TextView btnContinue = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_visitor_continue");
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onVisitorContinued();
                }
            }
        });

        return view;
    }
}
