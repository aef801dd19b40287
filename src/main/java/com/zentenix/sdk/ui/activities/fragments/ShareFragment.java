/*
 * Offers share targets for a UGShare passed in by the hosting activity's intent under the extra
 * "UGShare", and relays the outcome to the host. The Facebook and VK tiles hand the share to the
 * UGShareManager singleton with this fragment as result listener. Its onShareSuccess and
 * onShareFailed forward the result unchanged to IShareFlowCallback. The back button reports a
 * failure of its own, and the Twitter tile is hidden and only logs when clicked.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGShare;
import com.zentenix.sdk.service.share.IShareResultListener;
import com.zentenix.sdk.service.share.UGShareManager;
import com.zentenix.sdk.ui.base.BaseFragment;

import java.io.Serializable;

public class ShareFragment extends BaseFragment implements IShareResultListener {
    private IShareFlowCallback flowCallback;
    /**
     * Null when the intent carries no "UGShare" extra or one of another type; it is then passed to
     * the share manager as null.
     */
    private UGShare ugShare;

    public interface IShareFlowCallback {
        /**
         * on share success
         */
        public void onShareSuccess(int channel);

        /**
         * on share failed
         */
        public void onShareFailed(int channel, int errCode, String errMsg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Serializable obj = getActivity().getIntent().getSerializableExtra("UGShare");
        // The instanceof check also covers a missing extra, since null is not an instance of
        // UGShare.
        if(obj instanceof UGShare){
            ugShare = (UGShare) obj;
        }
        Log.d("UGSDK","uugShare "+(ugShare == null ? null : ugShare.getShareUrl()));
        View view = inflater.inflate(
                ResourceUtils.getResourceID(activity,
                        "R.layout.ug_layout_share"),container, false);
        RelativeLayout fb = (RelativeLayout) ResourceUtils.getViewByParent(view, "R.id.ug_layout_share_fb");
        RelativeLayout twitter = (RelativeLayout) ResourceUtils.getViewByParent(view, "R.id.ug_layout_share_twitter");
        RelativeLayout vk = (RelativeLayout) ResourceUtils.getViewByParent(view, "R.id.ug_layout_share_vk");
        ImageView back = (ImageView)ResourceUtils.getViewByParent(view,"R.id.ug_share_back");
        //initialize the share manager
        UGShareManager.getInstance().init(activity);
        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("UGSDK","ug_layout_share_fb click");
                UGShareManager.getInstance().share(activity,Constants.ShareMethod.FACEBOOK,ugShare,ShareFragment.this);

            }
        });
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("UGSDK","ug_layout_share_twitter click");
            }
        });
        vk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("UGSDK","ug_layout_share_twitter click");
                UGShareManager.getInstance().share(activity,Constants.ShareMethod.VK,ugShare,ShareFragment.this);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("UGSDK","ug_share_back click");
                if(flowCallback != null){
                    // Backing out is reported as a failure with channel 0, error code 1 and the
                    // message "User cancel", so the host handles it on the same path as a share
                    // error.
                    flowCallback.onShareFailed(0,1,"User cancel");
                }
            }
        });
        // twitter sharing is not offered
        twitter.setVisibility(View.GONE);
        return view;
    }

    /**
     * Starts a VK share without a click, with the same share data and listener as the VK tile;
     * ugShare is set only in onCreateView, so before that it is null.
     */
    public void shareVk(){
        UGShareManager.getInstance().share(activity,Constants.ShareMethod.VK,ugShare,ShareFragment.this);
    }

    /**
     * on share success
     */
    @Override
    public void onShareSuccess(int channel) {
        // Both result methods drop the result when no flow callback is set.
        if(flowCallback != null){
            flowCallback.onShareSuccess(channel);
        }
    }

    /**
     * on share failed
     */
    @Override
    public void onShareFailed(int channel, int errCode, String errMsg) {
        if(flowCallback != null){
            flowCallback.onShareFailed(channel,errCode,errMsg);
        }
    }

    public void setFlowCallback(IShareFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }
}
