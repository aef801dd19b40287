/*
 * Fills a RecyclerView with one row per saved login account, plus a final row for adding a new
 * account. The row type comes only from the position: positions below the list size show an
 * account, and the position equal to the size shows the end row. Taps are not handled here. They
 * are passed on through IMoreLoginUserAdapterCallBack, so the owner must call setAdapterCallBack
 * or taps do nothing.
 */
package com.zentenix.sdk.ui.activities.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.ui.activities.bean.SwitchUserBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MoreLoginUserAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * Kept by reference and read on every bind. getItemCount always adds one for the end row, so
     * an empty list still shows the new-account row.
     */
    private ArrayList<SwitchUserBean> userBeans;
    /**
     * View type values returned by getItemViewType and checked by onCreateViewHolder.
     */
    private final int SWITCH_USER_TYPE = 1;
    private final int SWITCH_USER_END_TYPE = 2;
    /**
     * Used to check isComputingLayout before a click triggers a refresh.
     */
    private RecyclerView mRecyclerView;
    private IMoreLoginUserAdapterCallBack adapterCallBack;

    public MoreLoginUserAdapter(Activity activity, RecyclerView recyclerView, ArrayList<SwitchUserBean> userBeans) {
        this.activity = activity;
        this.userBeans = userBeans;
        this.mRecyclerView = recyclerView;
    }

    public void setAdapterCallBack(IMoreLoginUserAdapterCallBack adapterCallBack) {
        this.adapterCallBack = adapterCallBack;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view ;
        if(viewType == SWITCH_USER_TYPE){
            view = LayoutInflater.from(parent.getContext()).inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_item_more_login_user"), parent, false);
            return new MoreLoginUserViewHolder(view);
        }else if(viewType == SWITCH_USER_END_TYPE){
            view = LayoutInflater.from(parent.getContext()).inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_item_switch_user_end"), parent, false);
            return new MoreLoginUserEndViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(position < userBeans.size()){
            SwitchUserBean bean = userBeans.get(position);

            String displayName;
            // Only a login name that is exactly empty shows the visitor label.
            if("".equals(bean.getUgUser().getLoginName())){
                displayName = ResourceUtils.getString(activity, "R.string.ug_visitor_account");
            }else{
                displayName = bean.getUgUser().getLoginName();
            }
            // Names over 20 characters are cut to 18 plus two dots, so a 25-character name is
            // shown as 20 characters.
            if(displayName.length() > 20){
                displayName = displayName.substring(0,18) + "..";
            }

            // Shows month-day in the device locale, so 5 March shows as 03-05, which then goes
            // into the login-time string.
            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd", Locale.getDefault());
            String loginTime = formatter.format(bean.getUgUser().getLastLoginTime());

            MoreLoginUserViewHolder moreLoginUserViewHolder = (MoreLoginUserViewHolder)holder;
            moreLoginUserViewHolder.tv_login_time.setText(String.format(ResourceUtils.getString(activity,"R.string.ug_user_switch_login_time"), loginTime));

            moreLoginUserViewHolder.tv_display_name.setText(displayName);

            // Sets the avatar by account type. A type not listed here sets nothing, so a recycled
            // holder keeps the avatar from its earlier row.
            if(bean.getUgUser().getAccountType() == Constants.LoginType.Visitor){
                moreLoginUserViewHolder.avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_guest"));
            }else if(bean.getUgUser().getAccountType() == Constants.LoginType.Email){
                moreLoginUserViewHolder.avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_email_user"));
            }else if(bean.getUgUser().getAccountType() == Constants.LoginType.Google){
                moreLoginUserViewHolder.avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_google"));
            }else if(bean.getUgUser().getAccountType() == Constants.LoginType.Facebook){
                moreLoginUserViewHolder.avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_fb"));
            }else if(bean.getUgUser().getAccountType() == Constants.LoginType.TikTok){
                moreLoginUserViewHolder.avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_tt"));
            }else if(bean.getUgUser().getAccountType() == Constants.LoginType.VK){
                moreLoginUserViewHolder.avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_vk"));
            }else if(bean.getUgUser().getAccountType() == Constants.LoginType.Yandex){
                moreLoginUserViewHolder.avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_yandex"));
            }

            // The position is stored as a tag and read back at click time, so the callback gets
            // the position from this view's latest bind.
            holder.itemView.setTag(position);
            moreLoginUserViewHolder.iv_go_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refreshing while the RecyclerView is computing layout is not allowed, so the
                    // refresh is posted to run afterwards. The callback below is called at once
                    // either way.
                    if (mRecyclerView.isComputingLayout()) {
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    } else {
                        notifyDataSetChanged();
                    }
                    if(adapterCallBack != null){
                        adapterCallBack.onSelectAccount((int) holder.itemView.getTag());
                    }
                }
            });
            moreLoginUserViewHolder.iv_go_login.setVisibility(View.VISIBLE);
            // A tap anywhere on the row does the same as the arrow button.
            moreLoginUserViewHolder.layout_more_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRecyclerView.isComputingLayout()) {
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    } else {
                        notifyDataSetChanged();
                    }
                    if(adapterCallBack != null){
                        adapterCallBack.onSelectAccount((int) holder.itemView.getTag());
                    }
                }
            });
        }else if(position == userBeans.size()){
            // The end row only forwards taps to onNewAccount and shows no data.
            MoreLoginUserEndViewHolder endViewHolder = (MoreLoginUserEndViewHolder) holder;
            endViewHolder.layout_new_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(adapterCallBack != null){
                        adapterCallBack.onNewAccount();
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to size-1 are accounts and position size is the end row. With three
        // accounts, positions 0 to 2 are accounts and 3 is the end row.
        if(position == userBeans.size()){
            return SWITCH_USER_END_TYPE;
        }else if(position < userBeans.size()){
            return SWITCH_USER_TYPE;
        }
        // RecyclerView asks only for positions below getItemCount, so this fallback never meets a
        // real row.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return userBeans.size() + 1;
    }

    /**
     * Finds its views by resource name once, when the holder is created. Bound data is set in
     * onBindViewHolder.
     */
    public class MoreLoginUserViewHolder extends RecyclerView.ViewHolder{
        public ImageView avatar;
        public TextView tv_display_name;
        public TextView tv_login_time;
        public ImageView iv_go_login;
        public RelativeLayout layout_more_login;

        public MoreLoginUserViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_item_switch_avatar"));
            tv_display_name = itemView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_item_display_name"));
            tv_login_time = itemView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_item_switch_login_time"));
            iv_go_login = itemView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_item_go"));
            layout_more_login = itemView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_layout_more_login"));
        }
    }

    public class MoreLoginUserEndViewHolder extends RecyclerView.ViewHolder{
        public RelativeLayout layout_new_account;

        public MoreLoginUserEndViewHolder(View itemView) {
            super(itemView);
            layout_new_account = itemView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_switch_new_account"));
        }
    }

    /**
     * onSelectAccount receives an index into the list passed to the constructor. onNewAccount
     * comes only from the end row.
     */
    public interface IMoreLoginUserAdapterCallBack{
        void onNewAccount();
        void onSelectAccount(int position);
    }
}
