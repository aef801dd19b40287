package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

/**
 * Stand-in for the Facebook SDK's ShareDialog. show() checks the content as the SDK does (a photo
 * share needs at least one photo, each with an image Uri), then starts com.facebook.FacebookActivity
 * for result through the activity's result registry; that activity answers with the outcome the
 * host set with {@code ShareDialog.setOutcome(Outcome)} (SHARED unless set otherwise). The result
 * reaches the callback registered on the CallbackManager (request code 0xface + 1).
 */
public class ShareDialog {
    public enum Outcome { SHARED, CANCELED, FAILED }

    private static Outcome outcome = Outcome.SHARED;

    private final Activity activity;
    private CallbackManager callbackManager;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static void setOutcome(Outcome value) {
        outcome = value;
    }

    public static Outcome getOutcome() {
        return outcome;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode != Activity.RESULT_OK) {
                            callback.onCancel();
                        } else if (data != null && data.hasExtra(FacebookActivity.EXTRA_ERROR)) {
                            callback.onError(new FacebookException(data.getStringExtra(FacebookActivity.EXTRA_ERROR)));
                        } else {
                            callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_POST_ID)));
                        }
                        return true;
                    }
                });
    }

    public void show(ShareContent content) {
        // Only photo content is checked; other content goes through unchecked, while the SDK
        // validates link content too, for example its URL scheme.
        if (content instanceof SharePhotoContent && !hasPhotos((SharePhotoContent) content)) {
            callback.onError(new FacebookException("Must specify at least one Photo in SharePhotoContent."));
            return;
        }
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_SHARE);
        ((ComponentActivity) activity).getActivityResultRegistry().register("facebook-share",
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        callbackManager.onActivityResult(CallbackManagerImpl.SHARE_REQUEST_CODE,
                                result.getResultCode(), result.getData());
                    }
                }).launch(intent);
    }

    private static boolean hasPhotos(SharePhotoContent content) {
        if (content.getPhotos().isEmpty()) {
            return false;
        }
        for (SharePhoto photo : content.getPhotos()) {
            // Only a Uri counts here, while the SDK also accepts a photo that holds a Bitmap.
            if (photo.getImageUrl() == null) {
                return false;
            }
        }
        return true;
    }
}
