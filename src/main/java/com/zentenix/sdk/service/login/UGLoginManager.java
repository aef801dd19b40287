/*
 * Routes login and account-upgrade (bind) requests to per-channel ILoginComponent instances keyed
 * by login type, and relays their results to the single listener waiting for each flow. login and
 * bindUser look up the component, record the type and listener, and start it. Components later
 * call onLoginSuccess/onLoginFailed or onBindUserSuccess/onBindUserFailed, which notify the
 * listener once, clear it and reset the busy flag. init must run first so the map holds the
 * channels. TikTok results arrive through getTiktokUserInfo, which exchanges the auth code with
 * the server and then branches on the response state into the login or bind path.
 */
package com.zentenix.sdk.service.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.app.ApplicationHolder;
import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.DeviceUtils;
import com.zentenix.sdk.common.utils.GUtils;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.service.login.facebook.FacebookLogin;
import com.zentenix.sdk.service.login.google.GoogleLogin;
import com.zentenix.sdk.service.login.tiktok.TikTokLogin;
import com.zentenix.sdk.service.login.visitor.VisitorLogin;
import com.zentenix.sdk.service.login.vk.VKLogin;
import com.zentenix.sdk.service.login.yandex.YandexLogin;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;
import com.zentenix.sdk.ui.utils.UGLoadingUtils;
import com.tiktok.open.sdk.auth.AuthResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class UGLoginManager {

   /**
    * Created lazily on the first getInstance call; the result callbacks in this file and in
    * FacebookLogin all reach the manager through this same instance.
    */
   private static UGLoginManager instance;

   private UGLoginManager() {
   }

   public static UGLoginManager getInstance() {
      if (instance == null) {
         instance = new UGLoginManager();
      }

      return instance;
   }

   /**
    * Keyed by Constants.LoginType values; login, bindUser and logout all look up this map, so a
    * type absent here is reported as unsupported.
    */
   private Map<Integer, ILoginComponent> loginComponents = new ConcurrentHashMap<>(); // 各个渠道的登录组件

   /**
    * Set when a login starts and kept after it ends; logout and onBindUserSuccess read it to know
    * which channel the last login went through.
    */
   private volatile int currLoginType; // 当前正在进行的登录渠道
   /**
    * Cleared only by a login result callback; while it is true, a new login within 3000 ms of
    * lastTimeStamp is dropped, but after 3000 ms a new login goes through even if the previous one
    * never reported back.
    */
   private volatile boolean isLogin; // 当前是否正在登录

   private volatile int currBindType; // 当前正在进行的升级渠道
   /**
    * Same rule as isLogin but for binds, and cleared only by the bind result callbacks.
    */
   private volatile boolean isBind; // 当前是否正在升级


   private ILoginResultListener loginResultListener; // 登录回调
   private IBindResultListener bindResultListener; // 升级回调
   /**
    * Shared by login, visitorLogin and bindUser, so starting any flow restarts the 3000 ms window
    * for all of them. Example: with a login pending since t=0, a second login at t=2500 is
    * ignored, while one at t=3100 proceeds and replaces loginResultListener.
    */
   private long lastTimeStamp = 0; // 保护整个登录，绑定流程3s内只能点击一次

   // 注册所有Login组件
   public void init(Context context) {
      // Registration order does not matter; each call replaces any component already held for the
      // same type.
      registerLoginComponent(Constants.LoginType.Google, new GoogleLogin());
      registerLoginComponent(Constants.LoginType.Facebook, new FacebookLogin());
      registerLoginComponent(Constants.LoginType.Visitor, new VisitorLogin());
      registerLoginComponent(Constants.LoginType.TikTok,new TikTokLogin());
      registerLoginComponent(Constants.LoginType.VK, new VKLogin());
      registerLoginComponent(Constants.LoginType.Yandex, new YandexLogin());
   }

   // 注册一个Login组件
   public synchronized void registerLoginComponent(int loginType, ILoginComponent loginComponent) {
      // The last registration for a type wins.
      if (loginComponents.containsKey(loginType)) {
         loginComponents.remove(loginType);
      }
      loginComponents.put(loginType, loginComponent);
   }

   public void login(BaseFragmentActivity activity, int type, ILoginResultListener listener) {
      // An unregistered type fails at once through the listener, without touching the busy flag or
      // the timestamp.
      if (!loginComponents.containsKey(type)) {
         Log.e("UGSDK", "login failed. login type not exists:" + type);
         if (listener != null) {
            listener.onLoginFailed(-1, "curr login type not support." + type);
         }
         return;
      }
      // An ignored request gets no callback at all, so its listener is never called.
      if (isLogin && System.currentTimeMillis() - lastTimeStamp < 3000) {
         Log.w("UGSDK", "already has a login task. just ignore.");
         return;
      }
      lastTimeStamp = System.currentTimeMillis();

      isLogin = true;
      currLoginType = type;
      // Only one login listener is held; a newer request overwrites it, and the older caller never
      // hears back.
      loginResultListener = listener;
      // Starts the channel's own flow; the result comes back asynchronously through onLoginSuccess
      // or onLoginFailed.
      loginComponents.get(type).login(activity);
   }

   /**
    * Unlike login, this skips the registry and the type check, runs a fresh VisitorLogin and
    * records the type as 1.
    */
   public void visitorLogin(Activity activity, ILoginResultListener listener) {
      if (isLogin && System.currentTimeMillis() - lastTimeStamp < 3000) {
         Log.w("UGSDK", "already has a login task. just ignore.");
         return;
      }
      lastTimeStamp = System.currentTimeMillis();

      isLogin = true;
      currLoginType = 1;
      loginResultListener = listener;
      (new VisitorLogin()).login(activity);
   }

   public void bindUser(BaseFragmentActivity activity, int type, IBindResultListener listener) {
      Log.d("UGSDK", "bindUser: "+loginComponents.toString());
      if (!loginComponents.containsKey(type)) {
         Log.e("UGSDK", "bind failed. bind type not exists:" + type);
         if (listener != null) {
            listener.onBindFailed(-1, "curr bind type not support." + type);
         }
         return;
      }
      // Only isBind is checked, so a pending login does not block a bind, but this call still
      // restarts the shared 3000 ms window.
      if (isBind && System.currentTimeMillis() - lastTimeStamp < 3000) {
         Log.w("UGSDK", "already has a bind task. just ignore.");
         return;
      }
      lastTimeStamp = System.currentTimeMillis();

      isBind = true;
      currBindType = type;
      bindResultListener = listener;
      loginComponents.get(type).bindUser(activity);
   }



   // 注销当前的Login组件
   public void logout(Activity activity) {
      // Logs out only the channel recorded by the most recent login start.
      if (loginComponents.containsKey(currLoginType)) {
         loginComponents.get(currLoginType).logout(activity);
      }
   }

   // 登录成功
   public void onLoginSuccess(int type, UGUser user) {
      // The listener is cleared after one call, so a duplicate result reaches no one; isLogin is
      // reset so the next login is accepted at once.
      if (loginResultListener != null) {
         loginResultListener.onLoginSuccess(user);
      }
      loginResultListener = null;
      isLogin = false;

   }

   // 登录失败
   public void onLoginFailed(int type, int code, String msg) {
      if (loginResultListener != null) {
         loginResultListener.onLoginFailed(code, msg);
      }
      loginResultListener = null;
      isLogin = false;
   }

   // 升级成功
   public void onBindUserSuccess(int type, UGUser user) {
      if (bindResultListener != null) {
         bindResultListener.onBindSuccess(user);
      }
      // 如果之前是试玩登录，现在升级成功，那么重新生成uid
      if (currLoginType == Constants.LoginType.Visitor) {
         GUtils.genNewUID(ApplicationHolder.getCurrApplication());
      }
      bindResultListener = null;
      isBind = false;
   }

   // 升级失败
   public void onBindUserFailed(int type, int code, String msg) {
      if (bindResultListener != null) {
         bindResultListener.onBindFailed(code, msg);
      }
      bindResultListener = null;
      isBind = false;
   }

   public void getTiktokUserInfo(Intent data) {
      // The cast means a TikTokLogin must be registered for this type before the redirect Intent
      // arrives.
      TikTokLogin tiktokLogin = (TikTokLogin) loginComponents.get(Constants.LoginType.TikTok);
      // The same redirect URI resource is passed both to the TikTok SDK here and to the server
      // exchange below.
      AuthResponse res = tiktokLogin.tiktokOpenApi.getAuthResponseFromIntent(data, ResourceUtils.getString(ApplicationHolder.getCurrApplication(), "R.string.tiktok_redirectUri"));
      // state 区分登录和绑定流程
      UserApi.getTikTokUserInfoV2(
            res.getAuthCode(),
            ResourceUtils.getString(ApplicationHolder.getCurrApplication(), "R.string.tiktok_redirectUri"),
            "omniGame", new IApiListener<JSONObject>() {
               @Override
               public void onSuccess(JSONObject object) {
                  // The state was set when the TikTok flow started; a state that is neither login
                  // nor bind leaves both flows pending, with no callback.
                  if(res.getState().equals("login")){
                     tiktokLogin(object);
                  }else if(res.getState().equals("bind")){
                     tiktokBind(object);
                  }
               }

               @Override
               public void onFailed(int code, String msg) {
                  // Failures move to the UI thread to hide the loading view; any state other than
                  // bind is reported as a login failure.
                  ResourceUtils.runOnUIThread(new Runnable() {
                     @Override
                     public void run() {
                        UGLoadingUtils.hideLoading();
                        if (res.getState().equals("bind")) {
                           UGLoginManager.getInstance().onBindUserFailed(Constants.LoginType.TikTok, -1, "tiktok bind failed");
                        } else {
                           UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.TikTok, -1, "tiktok login failed");
                        }
                     }
                  });
               }
            }
      );
   }

   /**
    * Reads openid and name from the server's data object and upgrades the current logged-in user
    * with them; a missing field or data object throws into the catch, which reports a bind
    * failure.
    */
   private void tiktokBind(JSONObject object) {
      try {
         JSONObject data = object.optJSONObject("data");
         final String openid = data.getString("openid");
         final String name = data.getString("name");

         final UGUser user = SDKManager.getInstance().getLoginedUser();
         // With no logged-in user there is nothing to bind to, so the flow ends with code 1 before
         // any server call.
         if(user == null){
            ResourceUtils.runOnUIThread(new Runnable() {
               @Override
               public void run() {
                  UGLoadingUtils.hideLoading();
                  UGLoginManager.getInstance().onBindUserFailed(Constants.LoginType.TikTok, 1, "tiktok bind failed, no user logined");
               }
            });
            return;
         }
         UserApi.upgradeThirdParty(user, Constants.LoginType.TikTok, name, openid, "", new IApiListener<UGUser>() {
            @Override
            public void onSuccess(UGUser data) {
               ResourceUtils.runOnUIThread(new Runnable() {
                  @Override
                  public void run() {
                     UGLoadingUtils.hideLoading();
                     UGLoginManager.getInstance().onBindUserSuccess(Constants.LoginType.TikTok, data);
                  }
               });
            }

            @Override
            public void onFailed(int code, String msg) {
               ResourceUtils.runOnUIThread(new Runnable() {
                  @Override
                  public void run() {
                     String errmsg = msg;
                     // For code 56 the server message is replaced by the ug_tiktok_has_been_used
                     // string, which is also shown as a tip and passed to the listener.
                     if (code == 56) {
                        errmsg = ResourceUtils.getString(ApplicationHolder.getCurrApplication() , "R.string.ug_tiktok_has_been_used");
                        ResourceUtils.showTip(ApplicationHolder.getCurrApplication(), errmsg);
                     }
                     UGLoadingUtils.hideLoading();
                     UGLoginManager.getInstance().onBindUserFailed(Constants.LoginType.TikTok, 1, errmsg);
                  }
               });
            }
         });
      } catch (Exception e) {
         e.printStackTrace();
         ResourceUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
               UGLoadingUtils.hideLoading();
               UGLoginManager.getInstance().onBindUserFailed(Constants.LoginType.TikTok, -1, "tiktok bind failed");
            }
         });
      }
   }

   /**
    * Signs in to the server with the TikTok openid and name, passing no token, plus the device ID,
    * gaId and a Firebase token looked up by openid; every outcome hides the loading view on the UI
    * thread before reporting.
    */
   private void tiktokLogin(JSONObject object) {
      try {
         JSONObject data = object.optJSONObject("data");
         final String openid = data.getString("openid");
         final String name = data.getString("name");
         UserApi.platformLogin(Constants.LoginType.TikTok, openid,
               name, null,
               DeviceUtils.getDeviceID(ApplicationHolder.getCurrApplication()), DeviceUtils.gaId,
               DeviceUtils.getFirebaseToken(ApplicationHolder.getCurrApplication(), openid), new IApiListener<UGUser>() {
                  @Override
                  public void onSuccess(final UGUser data) {
                     ResourceUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                           UGLoadingUtils.hideLoading();
                           UGLoginManager.getInstance().onLoginSuccess(Constants.LoginType.TikTok, data);
                        }
                     });
                  }

                  @Override
                  public void onFailed(final int code, final String msg) {
                     ResourceUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                           UGLoadingUtils.hideLoading();
                           UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.TikTok, code, msg);
                        }
                     });
                  }
               });
      } catch (Exception e) {
         e.printStackTrace();
         ResourceUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
               UGLoadingUtils.hideLoading();
               ResourceUtils.showTip(ApplicationHolder.getCurrApplication() , "R.string.ug_login_failed");
               UGLoginManager.getInstance().onLoginFailed(Constants.LoginType.TikTok, -1, "tiktok login failed");
            }
         });
      }
   }
}
