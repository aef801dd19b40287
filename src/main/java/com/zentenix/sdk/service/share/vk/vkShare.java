/*
 * Posts a share to the user's VK wall. `init` starts the VK SDK once per instance. `share` checks
 * for a VK session and a non-empty access token saved in `UserStore`. With both it posts at once;
 * otherwise it remembers the share and a weak reference to the activity and starts a VK login.
 * `shareVk` either sends an image post through `VKShareApi.getWallUploadServer` or a text post
 * through `VKShareApi.wallPost`. Each result is handed to the UI thread, which hides the loading
 * indicator, shows a tip and reports success or failure to `UGShareManager`.
 */
package com.zentenix.sdk.service.share.vk;

import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.VKShareApi;
import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGShare;
import com.zentenix.sdk.service.share.IShareComponent;
import com.zentenix.sdk.service.share.UGShareManager;
import com.zentenix.sdk.store.UserStore;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKScope;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class vkShare implements IShareComponent
{

    private UGShare share;
    /**
     * Set only after `VK.initialize` returns normally, and reset on an exception so a later `init`
     * call tries again.
     */
    private volatile boolean inited = false;
    /**
     * A weak reference lets the activity be garbage-collected while the VK login screen is open.
     */
    private WeakReference<BaseFragmentActivity> activityRef;

    @Override
    public void init(BaseFragmentActivity activity) {
        try {
            if (inited) {
                Log.w("UGSDK", "VKLogin init already. just ignore.");
                return;
            }
            VK.initialize(activity);
            inited = true;
        } catch (Exception e) {
            Log.e("UGSDK", "VKLogin init failed with exception.", e);
            inited = false;
            e.printStackTrace();
        }
    }

    @Override
    public void share(BaseFragmentActivity activity, UGShare share) {
        this.share = share;
        String access_token = UserStore.getInstance().getVKUserAccessToken();
        // A live VK session alone is not enough: the token saved by `UserStore` must also be
        // non-empty, or the user is sent through login again.
        if (VK.isLoggedIn() && access_token.length() > 0) {
            shareVk(activity, access_token, this.share);
        } else {
            // 尚未登录VK：请求墙和照片权限进行登录
            activityRef = new WeakReference<BaseFragmentActivity>(activity);
            // Requesting both scopes covers both post kinds: `WALL` for posting and `PHOTOS` for
            // share type 1, which carries an image.
            List<VKScope> scopes = new ArrayList<VKScope>();
            scopes.add(VKScope.WALL);
            scopes.add(VKScope.PHOTOS);
            // Only starts the login flow; nothing is posted from this branch.
            VK.login(activity, scopes);
        }
    }
    
    private void shareVk(BaseFragmentActivity activity, String access_token, UGShare share){
        // share type 1: post with image
        if(share.getShareType() == 1){
            String path = share.getImagePath();
            // The indicator shown here is hidden in every callback, on success or failure.
            activity.showLoading();
            VKShareApi.getWallUploadServer(access_token,share.getShareContent(), path, new IApiListener(){

                @Override
                public void onSuccess(Object data) {
                    // `hideLoading` and `showTip` touch views, so the listener's result is moved
                    // onto the UI thread before use.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            activity.hideLoading();
                            Log.w("UGSDK", "VK wall post success");
                            
                            ResourceUtils.showTip(activity,"R.string.ug_share_finished");

                            // Runs after the UI updates, so a listener in `UGShareManager` sees
                            // the indicator already hidden.
                            UGShareManager.getInstance().onShareSuccess(Constants.ShareMethod.VK);
                        }
                        
                    })
                    ;

                }

                @Override
                public void onFailed(int state, String msg) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            activity.hideLoading();
                            Log.w("UGSDK", "VK wall post failed");
                            ResourceUtils.showTip(activity, "R.string.ug_share_failed");

                            // Only the message is forwarded; the numeric `state` from the API is
                            // dropped.
                            UGShareManager.getInstance().onShareFailed(Constants.ShareMethod.VK,msg);
                        }
                        
                    })
                    ;

                }
                
            });
        } else{
            // An empty path means no image is attached to the text post.
            String path = "";
            activity.showLoading();
            // Content and URL are joined with no separator, and a null part becomes "": content
            // "Hi" with URL "u" posts "Hiu", and both null posts "".
            VKShareApi.wallPost(access_token, (share.getShareContent() != null ? share.getShareContent() : "") + (share.getShareUrl() != null ? share.getShareUrl() : ""), path, new IApiListener(){

                @Override
                public void onSuccess(Object data) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            activity.hideLoading();
                            Log.w("UGSDK", "VK wall post success");
                            ResourceUtils.showTip(activity,"R.string.ug_share_finished");
                            
                            UGShareManager.getInstance().onShareSuccess(Constants.ShareMethod.VK);
                        }
                        
                    })
                    ;

                }

                @Override
                public void onFailed(int state, String msg) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            activity.hideLoading();
                            Log.w("UGSDK", "VK wall post failed");
                            ResourceUtils.showTip(activity, "R.string.ug_share_failed");

                            UGShareManager.getInstance().onShareFailed(Constants.ShareMethod.VK,msg);
                        }
                        
                    })
                    ;

                }
                
            });
        }
        
    }

}
