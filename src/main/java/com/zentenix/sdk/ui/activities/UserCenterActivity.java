/*
 * Hosts the user-center screens as fragments inside one activity and moves between them in
 * response to callbacks that each fragment raises. onCreate gets one instance of each fragment and
 * pushes the user center only on a fresh start, while onAttachFragment gives every attached
 * fragment this activity as its flow callback. Most callbacks push the next fragment or pop the
 * current one; bind, switch user, change password and network status start other activities, and
 * onActivityResult pushes the user center again or finishes based on the result code. Account
 * deletion runs through four fragments and ends in a confirm dialog that calls the server and, on
 * success, sends an event and finishes.
 */
package com.zentenix.sdk.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.zentenix.sdk.UGPlatform;
import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.activities.fragments.DeleteAccountCheckFragment;
import com.zentenix.sdk.ui.activities.fragments.DeleteAccountCommitFragment;
import com.zentenix.sdk.ui.activities.fragments.DeleteAccountFragment;
import com.zentenix.sdk.ui.activities.fragments.DeleteAccountOKFragment;
import com.zentenix.sdk.ui.activities.fragments.EmailCodeFragment;
import com.zentenix.sdk.ui.activities.fragments.NewGuestFragment;
import com.zentenix.sdk.ui.activities.fragments.ResetPassportIDFragment;
import com.zentenix.sdk.ui.activities.fragments.UserCenterNewFragment;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;
import com.zentenix.sdk.ui.utils.UGActivityHelper;
import com.zentenix.sdk.ui.widgets.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserCenterActivity extends BaseFragmentActivity
		implements UserCenterNewFragment.IUserCenterFlowCallback,
		NewGuestFragment.INewGuestFlowCallback,
		DeleteAccountFragment.IDeleteAccountFlowCallback,
		DeleteAccountCheckFragment.IDeleteAccountCheckFlowCallback,
		DeleteAccountCommitFragment.IDeleteAccountCommitFlowCallback,
		DeleteAccountOKFragment.IDeleteAccountOKFlowCallback,
		EmailCodeFragment.IEmailCodeFlowCallback,
		ResetPassportIDFragment.IResetPassportIDFlowCallback {

	private UserCenterNewFragment userCenterFragment;
	private NewGuestFragment newGuestFragment;

	private DeleteAccountFragment deleteAccountFragment;
	private DeleteAccountCheckFragment deleteAccountCheckFragment;
	private DeleteAccountCommitFragment deleteAccountCommitFragment;
	private DeleteAccountOKFragment deleteAccountOKFragment;

	private EmailCodeFragment emailCodeFragment;
	private ResetPassportIDFragment resetPassportIDFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// findOrCreateFragment runs once per fragment type, so each screen has a single instance
		// held in these fields and reused by every push.
		userCenterFragment = findOrCreateFragment(UserCenterNewFragment.class);
		newGuestFragment = findOrCreateFragment(NewGuestFragment.class);
		deleteAccountFragment = findOrCreateFragment(DeleteAccountFragment.class);
		deleteAccountCheckFragment = findOrCreateFragment(DeleteAccountCheckFragment.class);
		deleteAccountCommitFragment = findOrCreateFragment(DeleteAccountCommitFragment.class);
		deleteAccountOKFragment = findOrCreateFragment(DeleteAccountOKFragment.class);

		emailCodeFragment = findOrCreateFragment(EmailCodeFragment.class);
		resetPassportIDFragment = findOrCreateFragment(ResetPassportIDFragment.class);

		// After recreation the saved state is present, so the user center is not pushed a second
		// time.
		if (savedInstanceState == null) {
			push(userCenterFragment);
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		// Wiring callbacks on attach also covers fragments that the system restores after the
		// activity is recreated, not only ones pushed from this class.
		if (fragment instanceof UserCenterNewFragment) {
			((UserCenterNewFragment) fragment).setFlowCallback(this);
		}else if (fragment instanceof NewGuestFragment) {
			((NewGuestFragment) fragment).setFlowCallback(this);
		} else if (fragment instanceof DeleteAccountFragment) {
			((DeleteAccountFragment) fragment).setFlowCallback(this);
		} else if (fragment instanceof DeleteAccountCheckFragment) {
			((DeleteAccountCheckFragment) fragment).setFlowCallback(this);
		} else if (fragment instanceof DeleteAccountCommitFragment) {
			((DeleteAccountCommitFragment) fragment).setFlowCallback(this);
		} else if (fragment instanceof DeleteAccountOKFragment) {
			((DeleteAccountOKFragment) fragment).setFlowCallback(this);
		} else if (fragment instanceof EmailCodeFragment) {
			((EmailCodeFragment) fragment).setFlowCallback(this);
		} else if (fragment instanceof ResetPassportIDFragment) {
			((ResetPassportIDFragment) fragment).setFlowCallback(this);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// With the stack holding the user center and the delete-account screen, back pops to the
		// user center; with only the user center left, the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (fragmentManager.getBackStackEntryCount() > 1) {
				fragmentManager.popBackStack();
			} else {
				this.finish();
			}
			// Returning true consumes the key so the superclass does not handle back as well.
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onUserCenterClose() {
		this.finish();
	}

	@Override
	public void onUserCenterBind() {
		// The current fragment is popped before the bind screen starts. Result codes RET_BIND_ACCOUNT or
		// RET_SWITCH_ACCOUNT push the user center again in onActivityResult.
		fragmentManager.popBackStack();
		Intent intent = new Intent(UserCenterActivity.this, VisitorUpgradeActivity.class);
		intent.putExtra("enterBind", true);
		intent.putExtra("fromUserCenter", true);
		UGActivityHelper.startForActivity(UserCenterActivity.this, intent, Constants.ActivityRequestCode.REQ_BIND_ACCOUNT);
	}

	@Override
	public void onNewGuest() {
		// The isAdded check keeps the same fragment instance from being pushed twice.
		if (!newGuestFragment.isAdded()) {
			push(newGuestFragment);
		}
	}

	@Override
	public void onSwitchUser() {
		// As with bind, the current fragment is popped, and a RET_BIND_ACCOUNT or
		// RET_SWITCH_ACCOUNT result pushes the user center back.
		fragmentManager.popBackStack();
		UGActivityHelper.startForActivity(UserCenterActivity.this, new Intent(UserCenterActivity.this, SwitchUserActivity.class),
				Constants.ActivityRequestCode.REQ_SWITCH_ACCOUNT);
	}

	@Override
	public void onNewGuestBack() {
		fragmentManager.popBackStack();
	}

	@Override
	public void onChangePassword() {
		fragmentManager.popBackStack();
		// Only the result code is examined in onActivityResult, so the request code passed here
		// has no effect on which branch runs.
		UGActivityHelper.startForActivity(UserCenterActivity.this, new Intent(UserCenterActivity.this, ChangePasswordActivity.class),
				8004);
	}

	@Override
	public void onGetNetworkStatus() {
		finish();
		UGActivityHelper.startForActivity(UserCenterActivity.this, new Intent(UserCenterActivity.this, NetworkStatusActivity.class),
				8004);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The branch depends only on resultCode: either bind or switch result pushes the user
		// center, RET_NEED_FINISH closes the activity, and any other code leaves the stack as it
		// is.
		if (resultCode == Constants.ActivityResultCode.RET_BIND_ACCOUNT ||
				resultCode == Constants.ActivityResultCode.RET_SWITCH_ACCOUNT) {
			push(userCenterFragment);
		} else if (resultCode == Constants.ActivityResultCode.RET_NEED_FINISH) {
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDeleteAccount() {
		// Deletion goes forward from here to the check, commit and OK screens, and each Back
		// callback pops one level.
		push(deleteAccountFragment);
	}

	@Override
	public void onDeleteAccountBack() {
		fragmentManager.popBackStack();
	}

	@Override
	public void onDeleteAccountNext() {
		push(deleteAccountCheckFragment);
	}

	@Override
	public void onDeleteAccountCheckBack() {
		fragmentManager.popBackStack();
	}

	@Override
	public void onDeleteAccountCheckNext() {
		push(deleteAccountCommitFragment);
	}

	@Override
	public void onDeleteAccountCommitBack() {
		fragmentManager.popBackStack();
	}

	@Override
	public void onDeleteAccountCommitNext() {
		push(deleteAccountOKFragment);
	}

	@Override
	public void onDeleteAccountOKBack() {
		fragmentManager.popBackStack();
	}

	@Override
	public void onDeleteAccountOK() {
		final Activity activity = this;
		// The dialog is built and shown on the UI thread whatever thread raised the callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final ConfirmDialog cf = new ConfirmDialog(activity, ResourceUtils.getString(activity, "R.string.ug_accountDeleate_finish_msg"));
				cf.setTitle(ResourceUtils.getString(activity, "R.string.ug_user_center_deleate"),
						ResourceUtils.getString(activity, "R.string.ug_confirm_finish"),
						ResourceUtils.getString(activity, "R.string.ug_confirm_finish"));
				cf.setListener(new ConfirmDialog.IConfirmListener() {
					@Override
					public void onConfirm() {
						cf.dismiss();

						// The logged-in user is read when the dialog is confirmed, and the success
						// callback reuses that same object for the event.
						UGUser user = SDKManager.getInstance().getLoginedUser();
						// The event, accountDeleteSuccess and finish run once the server has
						// accepted the deletion; a failure only shows the server's message.
						UserApi.userAccountDelete(user.getUid(), "1", new IApiListener() {
							@Override
							public void onSuccess(Object response) {
								// The success work touches the activity, so it is posted to the UI
								// thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Map<String, Object> params = new HashMap<>();
										params.put("uid", user.getUid());
										params.put("accountType", user.getAccountType());
										// The event value is a JSON object that holds the user's
										// uid and accountType.
										String value = new JSONObject(params).toString();
										// 通知SDK发出埋点
										UGPlatform.getInstance().onCustomEvent("deletion_colddown", value);

										SDKManager.getInstance().accountDeleteSuccess(activity);
										activity.finish();
									}
								});
							}

							@Override
							public void onFailed(int code, String message) {
								// On failure the dialog is already dismissed and the activity
								// stays open with only a tip shown.
								ResourceUtils.showTip(activity, message);
							}
						});
					}

					@Override
					public void onCancel() {
					}
				});
				cf.show(false, false);
			}
		});
	}

	@Override
	public void onResetPassportID() {
		// The email code is requested for the logged-in user's passport ID before the code entry
		// screen is pushed.
		emailCodeFragment.doSendEmailCode(SDKManager.getInstance().getLoginedUser().getPassportID());
		push(emailCodeFragment);
	}

	@Override
	public void onDeleteAccountCancel() {
		this.finish();
	}

	@Override
	public void onEmailCodeBack() {
		fragmentManager.popBackStack();
	}

	@Override
	public void onEmailCodeVerify(String code) {
		// Once the code is accepted, the reset screen is pushed on top of the email code screen.
		push(resetPassportIDFragment);
	}

	@Override
	public void onResetPassportIDFailed() {
		// A failed reset pops back to the email code screen.
		fragmentManager.popBackStack();
	}

	@Override
	public void onResetPassportID(String passportID) {
		// After a successful reset the user is logged out and the user center closes.
		SDKManager.getInstance().logout(this);
		this.finish();
	}

}
