/*
 * Runs Facebook sign-in for both login and account upgrade through one LoginManager callback
 * registered in init. The isBind flag, set just before each sign-in, decides whether a success
 * goes to verify (server login) or to bind (attach to the current user). Both paths fetch the
 * profile name with a Graph request, call the server through UserApi, and report to UGLoginManager
 * on the activity's UI thread. The activity is held weakly, and an activity listener unregisters
 * the callback on destroy and clears inited, so the next call runs init again.
 */
package com.zentenix.sdk.service.login.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zentenix.sdk.api.ApiRequest;
import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.DeviceUtils;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.service.login.ILoginComponent;
import com.zentenix.sdk.service.login.UGLoginManager;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;
import com.zentenix.sdk.ui.base.DefaultActivityListener;
import com.zentenix.sdk.ui.base.IActivityListener;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.json.JSONObject;

public class FacebookLogin implements ILoginComponent {
   /**
    * Keeps the callback from being registered twice; it is reset in the activity's onDestroy so a
    * later login or bind registers it again.
    */
   private volatile boolean inited = false; // 保存Facebook SDK是否已经初始化
   /**
    * Read inside the shared callback to route results; login sets it false and bindUser sets it
    * true before starting sign-in, so whichever ran last decides where the result goes.
    */
   private volatile boolean isBind = false; // 保存当前是否在绑定的标志

   /**
    * Held weakly so a finished activity can be collected; verify and bind treat a cleared or
    * finishing activity as a failure.
    */
   private WeakReference<BaseFragmentActivity> activityRef;
   CallbackManager callbackManager;
   LoginManager loginManager;

   @Override
   public void init(Activity activity) {
      try {
         if (inited) {
            Log.w("UGSDK", "FacebookLogin init already. just ignore.");
            return;
         }

         // A new CallbackManager is made on each init and the callback is registered against it,
         // so onDestroy must unregister this same instance.
         callbackManager = CallbackManager.Factory.create();

         /**
          * 监听登录Facebook结果
          */
         loginManager = LoginManager.getInstance();
         loginManager.registerCallback(callbackManager,
               new FacebookCallback<LoginResult>() {
                  @Override
                  public void onSuccess(LoginResult loginResult) {
                     Log.d("UGSDK", "facebook login success. facebook user id:"
                           + loginResult.getAccessToken().getUserId());

                     // 当前进入升级流程
                     if (isBind) {
                        bind(loginResult);
                     }
                     // 当前进入登录流程
                     else {
                        verify(loginResult);
                     }
                  }

                  @Override
                  public void onCancel() {
                     Log.d("UGSDK", "facebook login failed. user cancel");
                     // 当前进入升级流程
                     if (isBind) {
                        UGLoginManager.getInstance().onBindUserFailed(Constants.LoginType.Facebook,1, "Facebook bind canceled.");
                     }
                     // 当前进入登录流程
                     else {
                        UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Facebook,1, "Facebook login canceled.");
                     }
                  }

                  @Override
                  public void onError(FacebookException e) {
                     Log.e("UGSDK", "facebook login failed with exception:" + e.getMessage());
                     e.printStackTrace();

                     // 当前进入升级流程
                     if (isBind) {
                        UGLoginManager.getInstance().onBindUserFailed(Constants.LoginType.Facebook,-1, "Facebook bind failed.");
                     }
                     // 当前进入登录流程
                     else {
                        UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Facebook,-1, "Facebook login failed.");
                     }
                  }
               });

         // Set only after registration succeeds; on an exception it stays false, and login or
         // bindUser then report an init failure.
         inited = true;
      } catch (Exception e) {
         Log.e("UGSDK", "GoogleLogin init failed with exception.", e);
         inited = false;
         e.printStackTrace();
         UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Facebook,-1, "Facebook login failed with exception:" + e.getMessage());
      }
   }

   @Override
   public void login(BaseFragmentActivity activity) {
      try {
         Log.d("UGSDK", "Facebook login called.");

         // Retries init lazily, then checks the flag again below because init catches its own
         // errors.
         if (!inited) {
            Log.d("UGSDK", "Facebook not inited. just call init to retry");
            init(activity);
         }

         // 当前Facebook sdk没有初始化
         if (!this.inited) {
            Log.e("UGSDK", "Facebook login init failed.");
            UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Facebook,-1, "Facebook login init failed.");
            return;
         }

         activityRef = new WeakReference<>(activity);
         // Adds this component's activity listener so that destroying the activity unregisters the
         // Facebook callback.
         activity.getListeners().addListener(activityListener);

         AccessToken.getCurrentAccessToken();
         boolean isLogin = AccessToken.isCurrentAccessTokenActive();
         // 已有登录中的账号，先退出
         if(isLogin) {
            Log.d("UGSDK", "facebook account is now active. logout first.");
         loginManager.logOut();
        }

         // Must be set before logInWithReadPermissions so that the callback sends the result to
         // verify.
         isBind = false;

         /**
          * 监听fb登录
          */
         loginManager.logInWithReadPermissions(
               activity.getDispatchFragment(), //该方法的参数为一个Fragment，调用登录方法的Activity可以通过getDispatchFragment()方法获取调用者的Fragment
               callbackManager,
               Arrays.asList("email"));

      }  catch (Exception e) {
         e.printStackTrace();
         Log.e("UGSDK", "Facebook login failed with exception:" + e.getMessage());
         UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Facebook,-1, "Facebook login init failed with exception:" + e.getMessage());
      }
   }


   @Override
   public void logout(Activity activity) {
      if(loginManager != null) {
         loginManager.logOut();
      }
   }

   @Override
   public void bindUser(BaseFragmentActivity activity) { //升级登录
      try {
         Log.d("UGSDK", "Facebook bind called.");

         if (!inited) {
            Log.d("UGSDK", "Facebook not inited. just call init to retry");
            init(activity);
         }

         // 当前Facebook sdk没有初始化
         if (!this.inited) {
            Log.e("UGSDK", "Facebook bind init failed.");
            UGLoginManager.getInstance().onBindUserFailed(Constants.LoginType.Facebook,-1, "Facebook bind init failed.");
            return;
         }

         activityRef = new WeakReference<>(activity);
         activity.getListeners().addListener(activityListener);

         AccessToken.getCurrentAccessToken();
         boolean isLogin = AccessToken.isCurrentAccessTokenActive();
         if(isLogin) {
            Log.d("UGSDK", "facebook account is now active. logout first.");
            loginManager.logOut();
         }

         // Must be set before sign-in starts so that the callback sends the result to bind.
         isBind = true;

         /**
          * 监听fb登录
          */
         loginManager.logInWithReadPermissions(
               activity.getDispatchFragment(),
               callbackManager,
               Arrays.asList("public_profile"));

      } catch (Exception e) {
         e.printStackTrace();
         Log.e("UGSDK", "Facebook bind failed with exception:" + e.getMessage());
         // Reset so that a later callback is not routed to bind after this failure.
         isBind = false;
         UGLoginManager.getInstance().onBindUserFailed(Constants.LoginType.Facebook,-1, "Facebook bind init failed with exception:" + e.getMessage());
      }
   }


   // 验证登录结果并登录到服务器
   private void verify(final LoginResult loginResult) {
      // activityRef was set by login before sign-in started; a collected or finishing activity
      // ends the flow as a login failure.
      final BaseFragmentActivity activity = activityRef.get();
      if (activity == null || activity.isFinishing()) {
         Log.e("UGSDK", "Facebook verify failed. activity is null");
         UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Facebook, -1, "Facebook verify failed. activity is null");
         return;
      }
      // The loading view stays up until the server answers; every branch below hides it on the UI
      // thread.
      activity.showLoading();
      GraphRequest request = new GraphRequest(
         AccessToken.getCurrentAccessToken(),
         "/" + loginResult.getAccessToken().getUserId() + "/",
         null,
         HttpMethod.GET,
         new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {
               // If the Graph response has no name or cannot be parsed, the login still goes ahead
               // with the name Unknown.
               String facebookName = "Unknown";
               try {
                  JSONObject object = new JSONObject(response.getRawResponse());
                  facebookName = object.getString("name");
               } catch (Exception e) {
                  e.printStackTrace();
               }
               // Sends the Facebook user ID, name and access token; the Firebase token is looked
               // up by the same user ID.
               UserApi.platformLogin(Constants.LoginType.Facebook, loginResult.getAccessToken().getUserId(),
                     facebookName, loginResult.getAccessToken().getToken(),
                     DeviceUtils.getDeviceID(activity), DeviceUtils.gaId,
                     DeviceUtils.getFirebaseToken(activity, loginResult.getAccessToken().getUserId()), new IApiListener<UGUser>() {
                  @Override
                  public void onSuccess(final UGUser data) {
                     activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           activity.hideLoading();
                           UGLoginManager.getInstance().onLoginSuccess(Constants.LoginType.Facebook, data);
                        }
                     });
                  }

                  @Override
                  public void onFailed(final int code, final String msg) {

                     Log.e("UGSDK", "Facebook login failed. code:" + code + "; msg:" + msg);
                     activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           activity.hideLoading();
                           // For R_CODE_FAIL the server message is shown, except the banned
                           // message, which is swapped for a localized string; any other code
                           // shows a generic failure tip. The listener always gets the raw server
                           // message with code 1.
                           if (code == ApiRequest.R_CODE_FAIL) {
                              if(msg.equals("the user now is banned")) {
                                 ResourceUtils.showTip(activity, "R.string.ug_login_banned");
                              }else {
                                 ResourceUtils.showTip(activity, msg);
                              }
                           } else {
                              ResourceUtils.showTip(activity, "R.string.ug_login_failed");
                           }
                           UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.Facebook, 1, msg);
                        }
                     });
                  }
               });
            }
         });
      request.executeAsync();
   }

   /**
    * onActivityResult only logs; the result reaches the Facebook SDK through callbackManager,
    * which was passed to the sign-in call.
    */
   private IActivityListener activityListener = new DefaultActivityListener() {
      @Override
      public void onActivityResult(int requestCode, int resultCode, Intent data) {
         Log.d("UGSDK", "onActivityResult called in facebook login." + "requestCode:" + requestCode);
      }

      @Override
      public void onDestroy() {
      // 移除登录回调，下次登录或绑定时重新初始化
         if (loginManager != null) {
            loginManager.unregisterCallback(callbackManager);
         }
         inited = false;
      }
   };

   /**
    * Attaches the Facebook account to the user already logged in to the SDK, after fetching the
    * profile name the same way verify does.
    */
   private void bind(LoginResult loginResult) {
      final BaseFragmentActivity activity = activityRef.get();
      if (activity == null || activity.isFinishing()) {
         Log.e("UGSDK", "Facebook bind failed. activity is null");
         UGLoginManager.getInstance().onBindUserFailed(Constants.LoginType.Facebook, -1, "Facebook bind failed. activity is null");
         return;
      }

      activity.showLoading();

      final UGUser user = SDKManager.getInstance().getLoginedUser();
      // Without a logged-in user there is nothing to upgrade, so a tip is shown and the bind fails
      // with code 1 before any Graph request.
      if (user == null) {
         ResourceUtils.showTip(activity, "R.string.ug_upgrade_failed_no_login");
         activity.hideLoading();
         UGLoginManager.getInstance().onBindUserFailed(Constants.LoginType.Facebook, 1, ResourceUtils.getString(activity, "R.string.ug_upgrade_failed_no_login"));
         return;
      }

      GraphRequest request = new GraphRequest(
            AccessToken.getCurrentAccessToken(),
            "/" + loginResult.getAccessToken().getUserId() + "/",
            null,
            HttpMethod.GET,
            new GraphRequest.Callback() {
               public void onCompleted(GraphResponse response) {
                  String name = "Unknown";
                  try {
                     JSONObject object = new JSONObject(response.getRawResponse());
                     name = object.getString("name");
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

                  /**
                   * 绑定fb账号到当前用户上
                   */
                  UserApi.upgradeThirdParty(user, Constants.LoginType.Facebook, name, loginResult.getAccessToken().getUserId(), "", new IApiListener<UGUser>() {
                     @Override
                     public void onSuccess(final UGUser data) {
                        activity.runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                              activity.hideLoading();
                              UGLoginManager.getInstance().onBindUserSuccess(Constants.LoginType.Facebook, data);
                           }
                        });
                     }

                     @Override
                     public void onFailed(final int code, final String msg) {
                        Log.e("UGSDK", "Facebook login failed. code:" + code + "; msg:" + msg);
                        activity.runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                              String errmsg = msg;
                              activity.hideLoading();

                              // S_CODE_FAILURE shows the server message; code 54 replaces it with
                              // the ug_facebook_has_been_used string, which is also passed to the
                              // listener; other codes show a generic tip but still pass the server
                              // message.
                              if (code == ApiRequest.S_CODE_FAILURE) {
                                 ResourceUtils.showTip(activity, msg);
                              } else if (code == 54) {
                                 errmsg = ResourceUtils.getString(activity, "R.string.ug_facebook_has_been_used");
                                 ResourceUtils.showTip(activity, errmsg);
                              } else {
                                 ResourceUtils.showTip(activity,  "R.string.ug_user_bind_failed");
                              }

                              UGLoginManager.getInstance().onBindUserFailed(Constants.LoginType.Facebook, 1, errmsg);
                           }
                        });
                     }
                  });
               }
            }
      );
      request.executeAsync();
   }
}
