/*
 * Builds the user center screen: a header showing the logged-in user's ID, display name and
 * avatar, a button that copies the ID, and a paged grid of action buttons. onCreateView finds the
 * header views and fills them, builds the item list with initData, then hands that list to the
 * paged adapter. Button taps are dispatched by each item's tag. Some actions go to the
 * IUserCenterFlowCallback the host set, and others are handled here through UGHelperManager or the
 * protocol dialog. The customer service button carries an unread badge, fed from a UserStore cache
 * and a refresh handler that onDestroy clears.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zentenix.sdk.app.GlobalConfig;
import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.service.help.UGHelperManager;
import com.zentenix.sdk.store.UserStore;
import com.zentenix.sdk.ui.activities.bean.UserCenterItemsBean;
import com.zentenix.sdk.ui.activities.pageRecyclerView.DimensionConvert;
import com.zentenix.sdk.ui.activities.pageRecyclerView.PageIndicatorView;
import com.zentenix.sdk.ui.activities.pageRecyclerView.PageRecyclerView;
import com.zentenix.sdk.ui.base.BaseFragment;
import com.zentenix.sdk.ui.widgets.ProtocolDialogNew;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resource lookups use the activity field, which is not declared here and so comes from
 * BaseFragment; the views can only be built once it is set.
 */
public class UserCenterNewFragment extends BaseFragment {

    private PageRecyclerView mRecyclerView = null;
    /**
     * Rebuilt by initData on every onCreateView. List order is grid order, and adapter callbacks
     * index it by position while the tag picks the action.
     */
    private ArrayList<UserCenterItemsBean> itemsBeans;

    /**
     * Actions the host carries out; the fragment only forwards taps to them.
     */
    public interface IUserCenterFlowCallback {

        void onUserCenterBind();

        void onUserCenterClose();

        void onNewGuest();

        void onSwitchUser();

        void onChangePassword();

        void onGetNetworkStatus();

        void onDeleteAccount();

        void onResetPassportID();
    }

    /**
     * Null until setFlowCallback is called. The close button and tags 0 to 3 skip the call when it
     * is null.
     */
    private IUserCenterFlowCallback userCenterFlowCallback;

    private TextView tv_user_id;
    private TextView tv_display_name;
    private ImageView iv_login_avatar;

    /**
     * The field is read at click time, so setting it any time before a tap is enough.
     */
    public void setFlowCallback(IUserCenterFlowCallback callback) {
        userCenterFlowCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ResourceUtils.getResourceID resolves each layout or id from its name string at runtime.
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_user_center_new"), container, false);
        RelativeLayout backLayout = view.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_layout_center_back"));
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (userCenterFlowCallback != null) {
                    userCenterFlowCallback.onUserCenterClose();
                }
            }
        });

        // These three must be found before initUserCenterTitle runs, because it writes into them.
        tv_user_id = view.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_user_center_id"));
        tv_display_name = view.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_user_center_display_name"));
        iv_login_avatar = view.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_user_center_login_avatar"));
        initUserCenterTitle();

        ImageView copyButton = view.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_user_center_copy"));
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever tv_user_id shows at tap time: the uid when a user is logged in,
                // otherwise the layout's text.
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", tv_user_id.getText());
                clipboard.setPrimaryClip(clip);
                ResourceUtils.showTip(activity, "R.string.ug_common_copy_success");
            }
        });

        // Must run before the adapter is built, since PageAdapter receives itemsBeans.
        initData();

        mRecyclerView = view.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_userCenter_items"));
        PageIndicatorView pageIndicatorView = view.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_user_center_page"));
        mRecyclerView.setIndicator(pageIndicatorView);
        mRecyclerView.setPageSize(3, 2);
        mRecyclerView.setPageMargin(DimensionConvert.dip2px(activity, 20)); //页边距


        // PageAdapter is an inner class of PageRecyclerView, which is why it is created through
        // the mRecyclerView instance.
        mRecyclerView.setAdapter(mRecyclerView.new PageAdapter(itemsBeans, new PageRecyclerView.CallBack() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(activity).inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_item_user_center_btn"), parent, false);
                return new MyHolder(v);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                MyHolder myHolder = (MyHolder) holder;
                // Title and image are stored as resource name strings and resolved on each bind.
                myHolder.tv.setText(ResourceUtils.getString(activity, itemsBeans.get(position).getTitle()));
                Drawable image = activity.getResources().getDrawable(ResourceUtils.getResourceID(activity, itemsBeans.get(position).getImage()));
                myHolder.iv_image.setImageDrawable(image);

                // Tag 5 is the customer service button. Binding it keeps its badge view in kf_tips
                // and replaces any earlier refresh handler, so only the last bound holder gets
                // updated. Any other button hides the badge that a reused holder may still show.
                if (itemsBeans.get(position).getTag() == 5 ) {
                    kf_tips = myHolder.tv_kf_tips;
                    setKf_tips();
                    UGHelperManager.getInstance().setRefreshHandler(new UGHelperManager.RefreshHandler() {
                        @Override
                        public void needRefresh() {
                            if(getActivity() != null && !getActivity().isFinishing())
                            {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        kf_tips.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                            
                        }
                    });
                } else {
                    myHolder.tv_kf_tips.setVisibility(View.GONE);
                }
            }

            @Override
            public void onItemClickListener(View view, int position) {
                // Dispatch goes by tag because positions shift with login state. For a user with a
                // passport ID, position 4 holds tag 3 (change password). For a visitor without
                // one, position 4 holds tag 5 (customer service).
                if (itemsBeans.get(position).getTag() == 0) {
                    if (userCenterFlowCallback != null) {
                        userCenterFlowCallback.onUserCenterBind();
                    }
                } else if (itemsBeans.get(position).getTag() == 1) {
                    if (userCenterFlowCallback != null) {
                        userCenterFlowCallback.onNewGuest();
                    }
                } else if (itemsBeans.get(position).getTag() == 2) {
                    if (userCenterFlowCallback != null) {
                        userCenterFlowCallback.onSwitchUser();
                    }
                } else if (itemsBeans.get(position).getTag() == 3) {
                    if (userCenterFlowCallback != null) {
                        userCenterFlowCallback.onChangePassword();
                    }
                } else if (itemsBeans.get(position).getTag() == 4) {
                    //帮助中心
                    if (SDKManager.getInstance().getLoginedUser() != null) {
                        UGHelperManager.getInstance().showFAQ(activity);
                    } else {
                        UGHelperManager.getInstance().showAllFAQSections(0);
                    }
                } else if (itemsBeans.get(position).getTag() == 5) {
                    // Hides the badge before opening the service. kf_tips was set when a tag 5
                    // item was last bound.
                    kf_tips.setVisibility(View.GONE);
                    if (SDKManager.getInstance().getLoginedUser() != null) {
                        UGHelperManager.getInstance().showCustomerService(activity);
                    } else {
                        UGHelperManager.getInstance().showConversation(0);
                    }
                } else if (itemsBeans.get(position).getTag() == 6) {
                    showProtocol(activity);
                } else if (itemsBeans.get(position).getTag() == 7) {
                    // Tags 7 to 9 forward network status, account deletion and passport reset
                    // straight to the host callback.
                    userCenterFlowCallback.onGetNetworkStatus();
                } else if (itemsBeans.get(position).getTag() == 8) {
                    userCenterFlowCallback.onDeleteAccount();
                } else if (itemsBeans.get(position).getTag() == 9) {
                    userCenterFlowCallback.onResetPassportID();
                }
            }

            @Override
            public void onItemLongClickListener(View view, int position) {

            }
        }));

        return view;
    }

    /**
     * The first four entries are always bind, switch, help and new guest. Password change and
     * passport reset follow only for an Email account or a non-empty passport ID. Service and
     * legal come next, and network and delete are always last. That gives 10 items in the first
     * case and 8 otherwise, including when nobody is logged in.
     */
    private void initData() {
        itemsBeans = new ArrayList<>();
        UserCenterItemsBean bindItem = new UserCenterItemsBean();
        bindItem.setImage("R.drawable.ug_user_center_bind");
        bindItem.setTitle("R.string.ug_user_center_bind");
        bindItem.setTag(0);
        UserCenterItemsBean newGuestItem = new UserCenterItemsBean();
        newGuestItem.setImage("R.drawable.ug_user_center_new_guest");
        newGuestItem.setTitle("R.string.ug_user_center_new_guest");
        newGuestItem.setTag(1);

        UserCenterItemsBean switchItem = new UserCenterItemsBean();
        switchItem.setImage("R.drawable.ug_user_center_switch");
        switchItem.setTitle("R.string.ug_user_center_switch");
        switchItem.setTag(2);

        UserCenterItemsBean passwordItem = new UserCenterItemsBean();
        passwordItem.setImage("R.drawable.ug_user_center_password_change");
        passwordItem.setTitle("R.string.ug_user_center_password_change");
        passwordItem.setTag(3);

        UserCenterItemsBean helpItem = new UserCenterItemsBean();
        helpItem.setImage("R.drawable.ug_user_center_help");
        helpItem.setTitle("R.string.ug_user_center_help");
        helpItem.setTag(4);

        UserCenterItemsBean serviceItem = new UserCenterItemsBean();
        serviceItem.setImage("R.drawable.ug_user_center_service");
        serviceItem.setTitle("R.string.ug_user_center_other");
        serviceItem.setTag(5);

        UserCenterItemsBean legalItem = new UserCenterItemsBean();
        legalItem.setImage("R.drawable.ug_user_center_legal");
        legalItem.setTitle("R.string.ug_user_center_legal");
        legalItem.setTag(6);

        UserCenterItemsBean networkItem = new UserCenterItemsBean();
        networkItem.setImage("R.drawable.ug_user_center_network");
        networkItem.setTitle("R.string.ug_user_center_network");
        networkItem.setTag(7);

        UserCenterItemsBean deleteItem = new UserCenterItemsBean();
        deleteItem.setImage("R.drawable.ug_user_center_delete");
        deleteItem.setTitle("R.string.ug_user_center_delete_account");
        deleteItem.setTag(8);

        UserCenterItemsBean resetPassportItem = new UserCenterItemsBean();
        resetPassportItem.setImage("R.drawable.ug_user_center_password_change");
        resetPassportItem.setTitle("R.string.ug_reset_passport_title");
        resetPassportItem.setTag(9);

        itemsBeans.add(bindItem);
        itemsBeans.add(switchItem);
        itemsBeans.add(helpItem);
        itemsBeans.add(newGuestItem);

        UGUser user = SDKManager.getInstance().getLoginedUser();
        if (user != null) {
            // Either condition is enough. A Visitor with a non-empty passport ID also gets the
            // password and reset buttons.
            if (user.getAccountType() == Constants.LoginType.Email || user.getPassportID().length() > 0) {
                itemsBeans.add(passwordItem);
                itemsBeans.add(resetPassportItem);
                itemsBeans.add(serviceItem);
                itemsBeans.add(legalItem);
            } else {
                itemsBeans.add(serviceItem);
                itemsBeans.add(legalItem);
            }
        } else {
            itemsBeans.add(serviceItem);
            itemsBeans.add(legalItem);
        }
        itemsBeans.add(networkItem);
        itemsBeans.add(deleteItem);
    }

    /**
     * The badge starts hidden. Binding shows it only for the tag 5 item and hides it for any other
     * item placed in a reused holder.
     */
    public class MyHolder extends RecyclerView.ViewHolder {
        public TextView tv = null;
        public ImageView iv_image;
        public View tv_kf_tips;

        public MyHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_user_center_item"));
            iv_image = itemView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_user_center_item_image"));
            tv_kf_tips = itemView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_user_center_kefu_tip"));
            tv_kf_tips.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the dialog with the privacy and user agreement URLs from GlobalConfig. Agreeing
     * triggers no further step here.
     */
    private void showProtocol(Activity activity){

        String privacyProtocolUrl = GlobalConfig.getInstance().getPrivacyProtocolUrl();
        String userProtocolUrl = GlobalConfig.getInstance().getUserProtocolUrl();
        ProtocolDialogNew.showDialog(this.activity,privacyProtocolUrl,userProtocolUrl,new ProtocolDialogNew.IProtocolListener(){
            @Override
            public void onAgreed() {
                //同意后无他
            }
        });

    }

    /**
     * Badge view of the most recently bound tag 5 holder, and null before that binding. The
     * refresh handler and the tag 5 click both write its visibility.
     */
    private View kf_tips;


    /**
     * Reads a cached JSON string from UserStore holding "uid" and "hasUnReadMsg". With
     * {"uid":"123","hasUnReadMsg":true} and a logged-in uid "123", the badge becomes visible. A
     * different uid, no user or an empty cache leaves the badge as it was.
     */
    private void setKf_tips(){
        UGUser user = SDKManager.getInstance().getLoginedUser();
        if (user == null){
            return;
        }
        String state = UserStore.getInstance().hasUnreadMsg();
        if (TextUtils.isEmpty(state)){
            return;
        }
        // A missing key or malformed JSON throws JSONException. The error is only printed and the
        // badge stays unchanged.
        try {
            JSONObject userObj = new JSONObject(state);
            String cacheUid = userObj.getString("uid");
            if (user.getUid().equals(cacheUid)) {
                boolean hasKf = userObj.getBoolean("hasUnReadMsg");
        
                kf_tips.setVisibility(hasKf?View.VISIBLE:View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * With no logged-in user, all three header views keep their layout defaults.
     */
    private void initUserCenterTitle() {
        UGUser user = SDKManager.getInstance().getLoginedUser();
        if (user != null) {
            tv_user_id.setText(user.getUid());
            String displayName = user.getLoginName();
            // An empty login name falls back to the localized visitor label.
            if(TextUtils.isEmpty(displayName)){
                displayName = ResourceUtils.getString(activity, "R.string.ug_visitor_account");
            }
            int maxLongth = 26;
            // Names longer than 26 characters are cut. A 30-character name shows its first 26
            // characters plus "..", 28 in all.
            if(displayName.length() > maxLongth){
                tv_display_name.setText(displayName.substring(0, maxLongth)+"..");
            }else {
                tv_display_name.setText(displayName);
            }

            // Picks the avatar by account type. Types not listed keep the layout's image.
            if (user.getAccountType() == Constants.LoginType.Visitor) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_guest"));
            } else if (user.getAccountType() == Constants.LoginType.Google) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_google"));
            } else if (user.getAccountType() == Constants.LoginType.Facebook) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_fb"));
            } else if (user.getAccountType() == Constants.LoginType.TikTok) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_tt"));
            } else if (user.getAccountType() == Constants.LoginType.Email) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_email_user"));
            } else if (user.getAccountType() == Constants.LoginType.VK) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_vk"));
            } else if (user.getAccountType() == Constants.LoginType.Yandex) {
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_yandex"));
            }

            //展示PassportID
            String passportID = user.getPassportID();
            // A non-empty passport ID overrides both the avatar chosen above and the display name.
            // Passport IDs are cut at 16 characters, so a 20-character ID shows 16 plus "..".
            if(passportID.length() > 0){
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_email_user"));
                if(passportID.length() > 16){
                    tv_display_name.setText(passportID.substring(0, 16)+"..");
                }else {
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
     * 判断界面是否在前台
     *
     * @param className 界面类名的一部分
     */
    public boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }

        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        for (ActivityManager.RunningTaskInfo taskInfo : list) {
            if (taskInfo.topActivity.getShortClassName().contains(className)) { // 说明它已经启动了
                return true;
            }
        }
        return false;
    }

}
