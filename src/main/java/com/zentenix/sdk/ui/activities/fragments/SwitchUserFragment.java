/*
 * Shows the logged-in account in a header and lists every stored account so the user can pick one
 * to switch to. The header takes its ID, name and avatar from SDKManager's logged-in user. The
 * list is built from UserStore into SwitchUserBean rows that start unchecked and are shown by
 * SwitchUserAdapter. The confirm button finds the checked row and hands its UGUser to the host.
 * Closing and the adapter's new-account call are also forwarded to ISwitchUserFlowCallback, and
 * the actual switch is left to the host.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.store.UserStore;
import com.zentenix.sdk.ui.activities.adapter.SwitchUserAdapter;
import com.zentenix.sdk.ui.activities.bean.SwitchUserBean;
import com.zentenix.sdk.ui.base.BaseFragment;

import java.util.ArrayList;

public class SwitchUserFragment extends BaseFragment implements SwitchUserAdapter.ISwitchUserAdapterCallBack{
    private ISwitchUserFlowCallback flowCallback;
    private TextView tv_user_id,tv_display_name;
    private ImageView iv_login_avatar;
    private RecyclerView recyclerView;
    /**
     * One bean per stored user, in the store's order; the confirm handler reads each bean's check
     * flag to find the chosen account.
     */
    private ArrayList<SwitchUserBean> userBeans;
    private ArrayList<UGUser> ugUsers;
    /**
     * Read from the hosting activity's intent extra "fromUserCenter", false when absent.
     */
    private boolean fromUserCenter;

    /**
     * onSwitchAccount gets the chosen stored user, onSwitchUserClose comes from the back image,
     * and onNewAccount is relayed from the list adapter.
     */
    public interface ISwitchUserFlowCallback{
        void onSwitchAccount(UGUser ugUser);
        void onSwitchUserClose();
        void onNewAccount();
    }
    public void setFlowCallback(ISwitchUserFlowCallback flowCallback){
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.fromUserCenter = getActivity().getIntent().getBooleanExtra("fromUserCenter",false);
        View view = inflater.inflate(ResourceUtils.getResourceID(activity,"R.layout.ug_layout_switch_user"),container,false);
        tv_user_id = view.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_switch_id"));
        tv_display_name = view.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_switch_display_name"));
        iv_login_avatar = view.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_switch_login_avatar"));
        // The header views are found before initUserCenterTitle runs, since it writes into them.
        initUserCenterTitle();
        ImageView copyId = (ImageView) ResourceUtils.getViewByParent(view,"R.id.ug_switch_copy");
        copyId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the text currently shown in the ID view: the logged-in user's uid, or the
                // layout's own text when no user is logged in.
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("Label", tv_user_id.getText()));
                ResourceUtils.showTip(activity, "R.string.ug_common_copy_success");
            }
        });
        ImageView ugSwitchClose = view.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_layout_switch_back"));
        ugSwitchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flowCallback != null){
                    flowCallback.onSwitchUserClose();
                }
            }
        });

        // initRecyclerView needs the recycler view found first, and the confirm handler below
        // relies on the userBeans list it creates.
        recyclerView = view.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_switch_users"));
        initRecyclerView();
        RelativeLayout btSwitch = view.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_user_switch_confirm"));
        btSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UGUser ugUser = null;
                // The loop does not break, so if more than one bean is checked the one furthest
                // down the list wins; with none checked nothing is sent.
                for(int i=0;i<userBeans.size();i++){
                    if(userBeans.get(i).isCheck()){
                        ugUser = userBeans.get(i).getUgUser();
                    }
                }
                if(ugUser != null){
                    onSwitchAccount(ugUser);
                }
            }
        });
        return view;
    }

    /**
     * The name falls back to the ug_visitor_account string when the login name is empty, and a
     * name longer than 16 characters is cut to its first 16 plus "..". For example, the
     * 20-character "abcdefghijklmnopqrst" shows as "abcdefghijklmnop..".
     */
    private void initUserCenterTitle(){
        UGUser user = SDKManager.getInstance().getLoginedUser();
        if(null != user){
            tv_user_id.setText(user.getUid());
            String displayName = user.getLoginName();
            if(TextUtils.isEmpty(displayName)){
                displayName = ResourceUtils.getString(activity,"R.string.ug_visitor_account");
            }
            if(displayName.length() > 16){
                tv_display_name.setText(displayName.substring(0,16)+"..");
            }else{
                tv_display_name.setText(displayName);
            }
            // Account types with no branch here keep the avatar the layout sets.
            if(user.getAccountType() == Constants.LoginType.Visitor){
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_guest"));
            }else if(user.getAccountType() == Constants.LoginType.Google){
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_google"));
            }else if(user.getAccountType() == Constants.LoginType.Facebook){
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_fb"));
            }else if(user.getAccountType() == Constants.LoginType.TikTok){
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_tt"));
            }else if(user.getAccountType() == Constants.LoginType.Email){
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_email_user"));
            }else if(user.getAccountType() == Constants.LoginType.VK){
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_vk"));
            }else if(user.getAccountType() == Constants.LoginType.Yandex){
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_yandex"));
            }
            // A non-empty passport ID overrides both earlier choices: the avatar becomes the email
            // icon and the name shows the passport ID, cut by the same 16-character rule.
            String passportID = user.getPassportID();
            if(passportID.length()>0){
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity,"R.drawable.ug_icon_email_user"));
                if(passportID.length() > 16){
                    tv_display_name.setText(passportID.substring(0,16)+"..");
                }else{
                    tv_display_name.setText(passportID);
                }
            }
        }
    }

    private void initRecyclerView(){
        // The list is rebuilt each time the view is created, so every row starts unchecked again.
        userBeans = new ArrayList<>();
        ugUsers = UserStore.getInstance().getAllUser();
        for(int i=0;i<ugUsers.size();i++){
            UGUser ugUser = ugUsers.get(i);
            SwitchUserBean userBean = new SwitchUserBean();
            userBean.setUgUser(ugUser);
            userBean.setCheck(false);
            userBeans.add(userBean);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        SwitchUserAdapter adapter = new SwitchUserAdapter(activity,recyclerView,userBeans);
        // Registering the fragment as the adapter's callback is how onNewAccount below gets
        // called.
        adapter.setAdapterCallBack(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onNewAccount(){
        // Relayed unchanged to the host; without a flow callback the request is dropped.
        if(flowCallback != null){
            flowCallback.onNewAccount();
        }
    }

    private void onSwitchAccount(UGUser user){
        if(flowCallback != null){
            flowCallback.onSwitchAccount(user);
        }
    }
}
