/*
 * Builds the account panel of the user center: it shows the logged-in user's id, name, avatar and
 * an unread-message badge, and sends taps on its rows to an IUserCenterFlowCallback set by the
 * host. Some rows open help, customer service or the protocol dialog directly instead.
 * onCreateView wires the views, then initUserCenterTitle and setKf_tips fill them from
 * SDKManager's logged-in user and UserStore's unread state. A two-page horizontal scroll view
 * snaps page by page when the finger lifts: mBaseScrollX holds the current page's offset, and
 * setSelect keeps the two tab buttons highlighted to match. The refresh handler registered with
 * UGHelperManager is removed again in onDestroy.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentenix.sdk.app.GlobalConfig;
import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.service.help.UGHelperManager;
import com.zentenix.sdk.store.UserStore;
import com.zentenix.sdk.ui.base.BaseFragment;
import com.zentenix.sdk.ui.widgets.ProtocolDialogNew;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class UserCenterFragment extends BaseFragment {
    /**
     * Set through setFlowCallback; while it is null, taps on close, bind, new guest, switch user
     * and change password do nothing.
     */
    private IUserCenterFlowCallback userCenterFlowCallback;
    private TextView tv_user_id;
    private TextView tv_display_name;
    private ImageView iv_login_avatar;

    /**
     * Drag threshold in pixels. A release more than this far from the current page moves to the
     * neighbouring page; a shorter drag springs back.
     */
    private int mScrollX = 200;
    /**
     * Scroll offset of the page currently snapped to. It moves by one screen width on each page
     * change, and getBaseScrollX measures drags relative to it.
     */
    private int mBaseScrollX;
    private HorizontalScrollView scrollView;
    private View scrollLeftView;
    private View scrollRightView;
    /**
     * Width of one page, taken as the full screen width in pixels.
     */
    private int mScreenWidth;

    /**
     * Unread customer-service badge. It is shown by the refresh handler or setKf_tips and hidden
     * when the contact row is tapped.
     */
    private View kf_tips;

    /**
     * Actions the host performs when the matching row is tapped; the fragment itself only forwards
     * the tap.
     */
    public interface IUserCenterFlowCallback {
        public void onUserCenterClose();
        public void onUserCenterBind();
        public void onNewGuest();
        public void onChangePassword();
        public void onSwitchUser();
    }
    public void setFlowCallback(IUserCenterFlowCallback flowCallback) {
        this.userCenterFlowCallback = flowCallback;
    }

    public UserCenterFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layouts and ids are looked up by name through ResourceUtils, so each named resource must
        // exist in the app's resources; the activity field comes from BaseFragment.
        View view = inflater.inflate(ResourceUtils.getResourceID(activity,"R.layout.ug_layout_user_center"), container, false);
        mScreenWidth = activity.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        RelativeLayout center_back = view.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_layout_center_back"));
        TextView tv_close = view.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_user_center_close"));

        center_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userCenterFlowCallback != null) {
                    userCenterFlowCallback.onUserCenterClose();
                }
            }
        });

        tv_user_id = view.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_user_center_id"));
        tv_display_name = view.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_user_center_display_name"));
        iv_login_avatar = view.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_user_center_login_avatar"));
        kf_tips = view.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_user_center_kefu_tip"));

        // needRefresh may arrive off the UI thread, so the badge change is posted with
        // runOnUiThread, and skipped if the activity is gone or finishing.
        UGHelperManager.getInstance().setRefreshHandler(new UGHelperManager.RefreshHandler() {
            @Override
            public void needRefresh() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           kf_tips.setVisibility(View.VISIBLE);
                        }
                    });

                }
            }
        });

        // Must run after the title views above have been found, because it writes into them.
        initUserCenterTitle();

        ImageView iv_copy = view.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_user_center_copy"));
        iv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever the id view shows, which initUserCenterTitle set to the user's
                // uid.
                ClipData clip = ClipData.newPlainText("Label", tv_user_id.getText());
                clipboard.setPrimaryClip(clip);
                ResourceUtils.showTip(activity, "R.string.ug_common_copy_success");
            }
        });

        scrollView = view.findViewById(ResourceUtils.getResourceID(activity,"R.id.horizontalScrollView"));
        // 松手时按滑动距离吸附到相邻页或回弹
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d("TagX111", " v.getScrollX()-----" + v.getScrollX());
                        break;
                    case MotionEvent.ACTION_UP:
                        // Distance of the drag from the current page. Example with a 1080 px
                        // screen and base 0: release at 350 (over 200) snaps to 1080 and the base
                        // becomes 1080. Release at 120 returns to 0. Release at -150 also returns
                        // to 0. Release at -250 snaps to -1080 and the base drops by 1080.
                        int scrollX = getBaseScrollX();
                        // Exactly -200, like exactly 0 below, returns false, so the scroll view
                        // handles the release itself.
                        if (scrollX == -mScrollX) {
                            return false;
                        }
                        if (scrollX > mScrollX) {
                            baseSmoothScrollTo(mScreenWidth);
                            // The base is updated after the scroll call because baseSmoothScrollTo
                            // adds the old base to its target.
                            mBaseScrollX += mScreenWidth;
                        } else if (scrollX > 0) {
                            baseSmoothScrollTo(0);
                        } else {
                            if (scrollX == 0) {
                                return false;
                            }
                            if (scrollX > -mScrollX) {
                                baseSmoothScrollTo(0);
                            } else {
                                baseSmoothScrollTo(-mScreenWidth);
                                mBaseScrollX -= mScreenWidth;
                            }
                        }
                        // Consuming the release stops HorizontalScrollView from also applying its
                        // own fling to the snap.
                        return true;
                }
                return false;
            }
        });

        RelativeLayout binding = view.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_user_center_bind"));
        binding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userCenterFlowCallback != null) {
                    userCenterFlowCallback.onUserCenterBind();
                }
            }
        });

        RelativeLayout new_guest = view.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_user_center_new_guest"));
        new_guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userCenterFlowCallback != null) {
                    userCenterFlowCallback.onNewGuest();
                }
            }
        });

        RelativeLayout switch_user = view.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_user_center_switch"));
        switch_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userCenterFlowCallback != null) {
                    userCenterFlowCallback.onSwitchUser();
                }
            }
        });
        //修改密码
        RelativeLayout change_password = view.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_user_center_password_change"));
        change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userCenterFlowCallback != null) {
                    userCenterFlowCallback.onChangePassword();
                }
            }
        });
        //协议查看
        RelativeLayout legal = view.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_user_center_legal"));
        legal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProtocol(activity);
            }
        });
        //帮助中心
        RelativeLayout help = view.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_user_center_help"));
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-in user gets the FAQ tied to the activity; without a user, all FAQ
                // sections are shown with argument 0.
                if (SDKManager.getInstance().getLoginedUser() != null) {
                    UGHelperManager.getInstance().showFAQ(activity);
                } else {
                    UGHelperManager.getInstance().showAllFAQSections(0);
                }
            }
        });
        //联系客服
        RelativeLayout other = view.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_user_center_other"));
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The badge is hidden on the tap itself, before either service screen opens.
                kf_tips.setVisibility(View.GONE);
                if (SDKManager.getInstance().getLoginedUser() != null) {
                    UGHelperManager.getInstance().showCustomerService(activity);
                } else {
                    UGHelperManager.getInstance().showConversation(0.0F);
                }
            }
        });

        scrollLeftView = view.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_scroll_first_btn"));
        scrollRightView = view.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_scroll_second_btn"));

        scrollLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These tab clicks scroll to the absolute offsets 0 and mScreenWidth and leave
                // mBaseScrollX unchanged. This one scrolls only if the view is not already at 0.
                if (scrollView.getScrollX() > 0) {
                    scrollView.smoothScrollTo(0, 0);
                }
                setSelect(true);
            }
        });

        scrollRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls right only from exactly offset 0; any other offset just updates the
                // highlight.
                if (scrollView.getScrollX() == 0) {
                    scrollView.smoothScrollTo(mScreenWidth, 0);
                }
                setSelect(false);
            }
        });


        return view;
    }

    /**
     * Swaps the select and normal drawables between the two tab buttons; true highlights the left
     * one.
     */
    private void setSelect(boolean leftSelected) {
        if (!leftSelected) {
            scrollLeftView.setBackground(activity.getResources().getDrawable(ResourceUtils.getResourceID(activity, "R.drawable.ug_corner_center_scroll_normal")));
            scrollRightView.setBackground(activity.getResources().getDrawable(ResourceUtils.getResourceID(activity, "R.drawable.ug_corner_center_scroll_select")));
        } else {
            scrollRightView.setBackground(activity.getResources().getDrawable(ResourceUtils.getResourceID(activity, "R.drawable.ug_corner_center_scroll_normal")));
            scrollLeftView.setBackground(activity.getResources().getDrawable(ResourceUtils.getResourceID(activity, "R.drawable.ug_corner_center_scroll_select")));
        }
    }

    /**
     * Positive values mean the content was dragged toward the next page, negative toward the
     * previous one, both measured from mBaseScrollX.
     */
    private int getBaseScrollX() {
        return scrollView.getScrollX() - mBaseScrollX;
    }

    /**
     * x is relative to the current page. A positive target highlights the right tab; zero or a
     * negative target highlights the left tab, so springing back always shows the left tab as
     * selected.
     */
    private void baseSmoothScrollTo(int x) {
        scrollView.smoothScrollTo(mBaseScrollX + x, 0);
        if (x > 0) {
            setSelect(false);
        } else {
            setSelect(true);
        }
    }

    /**
     * Shows the dialog with the privacy and user-protocol URLs from GlobalConfig, using the
     * fragment's activity field. onAgreed is empty, so agreeing changes nothing here.
     */
    private void showProtocol(Activity activity) {
        String privacyURL = GlobalConfig.getInstance().getPrivacyProtocolUrl();
        String termUserurl = GlobalConfig.getInstance().getUserProtocolUrl();
        ProtocolDialogNew.showDialog(this.activity, privacyURL, termUserurl, new ProtocolDialogNew.IProtocolListener() {
            @Override
            public void onAgreed() {
            }
        });
    }

    /**
     * The stored state is JSON like {"uid":"123","hasUnReadMsg":true}. It applies only when uid
     * matches the logged-in user, so for user 123 the badge becomes visible. An empty state, a
     * different uid, or malformed JSON or a missing key (printed and caught) leave the badge as it
     * was.
     */
    private void setKf_tips() {
        UGUser user = SDKManager.getInstance().getLoginedUser();
        if (user != null) {
            String state = UserStore.getInstance().hasUnreadMsg();
            if (TextUtils.isEmpty(state)) {
                return;
            } else {
                try {
                    JSONObject json = new JSONObject(state);
                    String uid = json.getString("uid");
                    if (user.getUid().equals(uid)) {
                        boolean msgState = json.getBoolean("hasUnReadMsg");
                        kf_tips.setVisibility(msgState ? View.VISIBLE : View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Does nothing without a logged-in user. Otherwise it sets the badge, the uid, a name and an
     * avatar chosen by account type; account types not listed keep the layout's default image.
     */
    private void initUserCenterTitle() {
        UGUser user = SDKManager.getInstance().getLoginedUser();
        if (user != null) {
            setKf_tips();
            tv_user_id.setText(user.getUid());
            String displayName = user.getLoginName();
            if (TextUtils.isEmpty(displayName)) {
                displayName = ResourceUtils.getString(activity, "R.string.ug_visitor_account");
            }
            // Names over 26 characters are cut to 26 and given "..": a 30-character name shows its
            // first 26 characters followed by "..".
            if (displayName.length() > 26) {
                tv_display_name.setText(displayName.substring(0, 26) + "..");
            } else {
                tv_display_name.setText(displayName);
            }
            if (user.getAccountType() == Constants.LoginType.Visitor) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_guest"));
            } else if (user.getAccountType() == Constants.LoginType.Google) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_google"));
            } else if (user.getAccountType() == Constants.LoginType.Facebook) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_fb"));
            }else if (user.getAccountType() == Constants.LoginType.TikTok){
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_tt"));
            } else if(user.getAccountType() == Constants.LoginType.Email) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_email_user"));
            }else if(user.getAccountType() == Constants.LoginType.VK){
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_vk"));
            }else if(user.getAccountType() == Constants.LoginType.Yandex){
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_yandex"));
            }
            // Expects a non-null passport ID. A non-empty one overrides the avatar with the email
            // icon and the name with the ID, cut at 16 characters plus ".."; an empty one leaves
            // the values set above.
            String passportID = user.getPassportID();
            if(passportID.length()>0){
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_email_user"));
                if (passportID.length() > 16) {
                    tv_display_name.setText(passportID.substring(0, 16) + "..");
                } else {
                    tv_display_name.setText(passportID);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The manager outlives this screen; it must not keep the handler and with it the views.
        UGHelperManager.getInstance().setRefreshHandler(null);
        super.onDestroy();
    }

    /**
     * Returns true when the short class name of the top activity in the most recent task contains
     * className. This is a substring test, so "Main" matches ".MainActivity". A null context or
     * empty name gives false, and getRunningTasks(1) returns at most one task.
     */
    public boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        for (ActivityManager.RunningTaskInfo taskInfo : list) {
            String shortClassName = taskInfo.topActivity.getShortClassName();
            if (shortClassName.contains(className)) {
                return true;
            }
        }
        return false;
    }
}
