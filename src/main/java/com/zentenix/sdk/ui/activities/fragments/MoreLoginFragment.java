/*
 * Lists every account from UserStore in a RecyclerView so one can be picked to log in again or a
 * new account can be started. initRecyclerView wraps each user in an unchecked SwitchUserBean and
 * hands the list to MoreLoginUserAdapter, which calls back into onNewAccount and onSelectAccount.
 * A selected account is logged in through the shared UGLoginManager with this fragment as the
 * listener. Results, new-account requests and closing go out through the
 * IMoreLoginUserFlowCallback set by the host, and each call is skipped while it is null.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.login.ILoginResultListener;
import com.zentenix.sdk.service.login.UGLoginManager;
import com.zentenix.sdk.store.UserStore;
import com.zentenix.sdk.ui.activities.adapter.MoreLoginUserAdapter;
import com.zentenix.sdk.ui.activities.bean.SwitchUserBean;
import com.zentenix.sdk.ui.base.BaseFragment;

import java.util.ArrayList;

public class MoreLoginFragment extends BaseFragment implements MoreLoginUserAdapter.IMoreLoginUserAdapterCallBack, ILoginResultListener {

    private IMoreLoginUserFlowCallback flowCallback;

    private RecyclerView recyclerView;
    /**
     * switchUserBeans is built from userList in the same order, so an adapter position indexes
     * both lists. Rebuilding one list without the other would make onSelectAccount pick the wrong
     * user.
     */
    private ArrayList<SwitchUserBean> switchUserBeans;
    private  ArrayList<UGUser> userList;

    public interface IMoreLoginUserFlowCallback{
        void onNewAccount();

        void onSwitchAccount(UGUser user);

        void onSwitchUserClose();
    }


    public void setFlowCallback(IMoreLoginUserFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity,"R.layout.ug_layout_more_login"), container, false);
        ImageView imgBack = view.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_more_login_back"));

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flowCallback!=null){
                    flowCallback.onSwitchUserClose();
                }
            }
        });

        // Hidden right after its listener is attached, so onSwitchUserClose cannot be reached from
        // this screen while the arrow stays hidden.
        imgBack.setVisibility(View.GONE);


        // Initialised before the adapter exists, so the first selection can already start a login.
        UGLoginManager.getInstance().init(activity);

        recyclerView = view.findViewById(ResourceUtils.getResourceID(activity,"R.id.ug_more_login_users"));
        initRecyclerView();
        return view;
    }

    private void initRecyclerView(){
        switchUserBeans = new ArrayList<>();
        userList = UserStore.getInstance().getAllUser();

        for (int i = 0; i < userList.size(); i++) {
            UGUser ugUser = userList.get(i);
            SwitchUserBean switchUserBean = new SwitchUserBean();
            switchUserBean.setUgUser(ugUser);
            switchUserBean.setCheck(false);
            switchUserBeans.add(switchUserBean);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        MoreLoginUserAdapter myAdapter = new MoreLoginUserAdapter(activity,recyclerView, switchUserBeans);
        myAdapter.setAdapterCallBack(this);
        recyclerView.setAdapter(myAdapter);
    }

    @Override
    public void onNewAccount() {
        if(flowCallback!=null){
            flowCallback.onNewAccount();
        }
    }

    @Override
    public void onSelectAccount(int position) {
        // Email accounts are not logged in from here; they go to onNewAccount, the same as the
        // new-account row. Visitors use visitorLogin, and every other type is passed as its own
        // login type to login.
        UGUser user = userList.get(position);
        // account type 2 is email, 1 is visitor
        if(user.getAccountType() == Constants.LoginType.Email){
            if(flowCallback!=null){
                flowCallback.onNewAccount();
            }
        }else if(user.getAccountType() == Constants.LoginType.Visitor){
            UGLoginManager.getInstance().visitorLogin(activity,this);
        }else{
            UGLoginManager.getInstance().login(activity,user.getAccountType(),this);
        }
    }

    @Override
    public void onLoginSuccess(UGUser ugUser) {
        if(flowCallback!=null){
            flowCallback.onSwitchAccount(ugUser);
        }
    }

    @Override
    public void onLoginFailed(int code,String msg) {
        // Every failure shows the same generic tip; code and msg are not used.
        ResourceUtils.showTip(activity,"R.string.ug_login_failed");
    }
}
