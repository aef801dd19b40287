/*
 * Posts a share through the Facebook share dialog and reports the outcome to UGShareManager under
 * the Facebook channel. init creates one CallbackManager per instance. share registers a fresh
 * callback on a new dialog each time, then shows either photo content built from a local image
 * file or link content with a URL and a quote. Success and error show a tip; cancel reports a
 * failure without one.
 */
package com.zentenix.sdk.service.share.facebook;

import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGShare;
import com.zentenix.sdk.service.share.IShareComponent;
import com.zentenix.sdk.service.share.UGShareManager;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;

import java.io.File;

/**
 * Shares a UGShare through the Facebook share dialog: an image (share type 1) or a link.
 */
public class FacebookShare implements IShareComponent {

    /**
     * Created by init and required by share's registerCallback, so init must run before share.
     */
    private CallbackManager callbackManager;

    @Override
    public void init(BaseFragmentActivity activity) {
        // The guard keeps the existing manager when init runs again, for example when
        // UGShareManager.init is called from another activity.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
    }

    @Override
    public void share(final BaseFragmentActivity activity, UGShare share) {
        ShareDialog shareDialog = new ShareDialog(activity);
        // Each call builds a new dialog with its own callback registered on the shared manager.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("UGSDK", "facebook share success. post id:" + result.getPostId());
                ResourceUtils.showTip(activity, "R.string.ug_share_finished");
                UGShareManager.getInstance().onShareSuccess(Constants.ShareMethod.FACEBOOK);
            }

            @Override
            public void onCancel() {
                Log.d("UGSDK", "facebook share canceled.");
                // Cancel counts as a failure for the listener, and no tip is shown.
                UGShareManager.getInstance().onShareFailed(Constants.ShareMethod.FACEBOOK, "Facebook share canceled.");
            }

            @Override
            public void onError(FacebookException e) {
                Log.e("UGSDK", "facebook share failed.", e);
                ResourceUtils.showTip(activity, "R.string.ug_share_failed");
                UGShareManager.getInstance().onShareFailed(Constants.ShareMethod.FACEBOOK, "Facebook share failed:" + e.getMessage());
            }
        });

        // Share type 1 is an image; any other value shares a link.
        if (share.getShareType() == 1) {
            SharePhoto photo = new SharePhoto.Builder()
                    .setImageUrl(Uri.fromFile(new File(share.getImagePath())))
                    .build();
            shareDialog.show(new SharePhotoContent.Builder().addPhoto(photo).build());
        } else {
            // A null share URL leaves the content URL unset instead of parsing null. The share
            // content becomes the quote.
            shareDialog.show(new ShareLinkContent.Builder()
                    .setContentUrl(share.getShareUrl() == null ? null : Uri.parse(share.getShareUrl()))
                    .setQuote(share.getShareContent())
                    .build());
        }
    }
}
