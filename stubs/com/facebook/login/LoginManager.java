package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's LoginManager. The host places the Facebook account with
 * {@code LoginManager.setAccount(userId, name, token)} (null userId: none). A login starts
 * com.facebook.FacebookActivity for result through the fragment's activity-result registry; that
 * activity signs in with the placed account, or cancels when none is placed. The result reaches the
 * FacebookCallback registered on the CallbackManager (request code 0xface).
 */
public class LoginManager {
    private static LoginManager instance;
    private static String[] account;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public static void setAccount(String userId, String name, String token) {
        account = userId == null ? null : new String[]{userId, name, token};
    }

    /** The placed account as {userId, name, token}, or null. */
    public static String[] getAccount() {
        return account;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        // Any other result, even RESULT_OK without data, goes to onCancel, so
                        // onError is never called here, unlike the SDK.
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            AccessToken token = new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_TOKEN),
                                    data.getStringExtra(FacebookActivity.EXTRA_USER_ID));
                            AccessToken.setCurrentAccessToken(token);
                            callback.onSuccess(new LoginResult(token));
                        } else {
                            callback.onCancel();
                        }
                        return true;
                    }
                });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        ((CallbackManagerImpl) callbackManager).unregisterCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        // Only the token is cleared; the SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * The permissions are never read, so none are checked or recorded, whereas the SDK rejects
     * publish permissions here.
     */
    public void logInWithReadPermissions(Fragment fragment, final CallbackManager callbackManager, Collection<String> permissions) {
        Intent intent = new Intent(fragment.requireActivity(), FacebookActivity.class);
        intent.putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_LOGIN);
        fragment.requireActivity().getActivityResultRegistry().register("facebook-login",
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        callbackManager.onActivityResult(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                                result.getResultCode(), result.getData());
                    }
                }).launch(intent);
    }
}
