/*
 * Backs a RecyclerView that lists saved accounts for switching, followed by one footer row for
 * adding a new account. Rows 0 to size-1 bind entries of the shared userBeans list, and the row at
 * index size is the footer. getItemCount, getItemViewType and onBindViewHolder all split on that
 * same size boundary. Tapping an account row or its checkbox to check it first clears every other
 * bean's flag, then rebinds all rows; the delete icon appears only on checked rows. Deleting goes
 * through a confirmation dialog and removes the account from UserStore and from the list, unless
 * it is the account currently logged in; footer taps are forwarded to the
 * ISwitchUserAdapterCallBack.
 */
package com.zentenix.sdk.ui.activities.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zentenix.sdk.common.constants.Constants;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.store.UserStore;
import com.zentenix.sdk.ui.activities.bean.SwitchUserBean;
import com.zentenix.sdk.ui.widgets.ConfirmDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SwitchUserAdapter extends RecyclerView.Adapter {
    private Activity activity;

    /**
     * Used only to ask isComputingLayout before each notifyDataSetChanged, so the refresh can be
     * deferred with post while the list is mid-layout.
     */
    private RecyclerView mRecyclerView;
    /**
     * Shared with the caller and changed here: beans are removed on delete and their check flags
     * are rewritten on selection.
     */
    private ArrayList<SwitchUserBean> userBeans;
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; the two values
     * only need to differ.
     */
    private final int SWITCH_USER_TYPE = 1;
    private final int SWITCH_USER_END_TYPE = 2;

    /**
     * Receives footer taps; until setAdapterCallBack is called it is null and tapping the footer
     * does nothing.
     */
    private ISwitchUserAdapterCallBack adapterCallBack;

    public void setAdapterCallBack(ISwitchUserAdapterCallBack adapterCallBack) {
        this.adapterCallBack = adapterCallBack;
    }

    public SwitchUserAdapter(Activity activity, RecyclerView recyclerView, ArrayList<SwitchUserBean> userBeans) {
        this.activity = activity;
        this.userBeans = userBeans;

        this.mRecyclerView = recyclerView;
    }

    // The last position holds the "new account" footer
    @Override
    public int getItemViewType(int position) {
        // Example: with 3 accounts, positions 0 to 2 are accounts and position 3 is the footer.
        if (position == userBeans.size()) {
            return SWITCH_USER_END_TYPE;
        } else if (position < userBeans.size()) {
            return SWITCH_USER_TYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SWITCH_USER_TYPE) {
            // Layouts and view ids are looked up by resource name string through ResourceUtils at
            // runtime.
            View viewSwitch = LayoutInflater.from(parent.getContext()).inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_item_switch_user"), parent, false);
            return new SwitchUserViewHolder(viewSwitch);
        } else if (viewType == SWITCH_USER_END_TYPE) {
            View viewEnd = LayoutInflater.from(parent.getContext()).inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_item_switch_user_end"), parent, false);
            return new SwitchUserEndViewHolder(viewEnd);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (position < userBeans.size()) {
            final SwitchUserBean userBean = userBeans.get(position);
            String displayName;

            // An empty login name shows the visitor label instead of a name.
            if ("".equals(userBean.getUgUser().getLoginName())) {
                displayName = ResourceUtils.getString(activity, "R.string.ug_visitor_account");
            } else {
                displayName = userBean.getUgUser().getLoginName();
            }
            // Names over 20 characters become their first 18 plus two dots, so a 25-character name
            // displays as 20 characters.
            if (displayName.length() > 20) {
                displayName = displayName.substring(0, 18) + "..";
            }

            // Only month and day of the last login are shown, inserted into the localized
            // login-time string.
            String loginTime = new SimpleDateFormat("MM-dd", Locale.getDefault()).format(userBean.getUgUser().getLastLoginTime());
            final SwitchUserViewHolder viewHolder = (SwitchUserViewHolder) holder;
            viewHolder.tv_login_time.setText(String.format(ResourceUtils.getString(activity, "R.string.ug_user_switch_login_time"), loginTime));

            viewHolder.tv_display_name.setText(displayName);
            // Each known login type picks its icon; types not listed set no image here.
            if (userBean.getUgUser().getAccountType() == Constants.LoginType.Visitor) {
                viewHolder.avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_guest"));
            } else if (userBean.getUgUser().getAccountType() == Constants.LoginType.Email) {
                viewHolder.avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_email_user"));
            } else if (userBean.getUgUser().getAccountType() == Constants.LoginType.Google) {
                viewHolder.avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_google"));
            } else if (userBean.getUgUser().getAccountType() == Constants.LoginType.Facebook) {
                viewHolder.avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_fb"));
            } else if (userBean.getUgUser().getAccountType() == Constants.LoginType.TikTok) {
                viewHolder.avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_tt"));
            } else if (userBean.getUgUser().getAccountType() == Constants.LoginType.VK) {
                viewHolder.avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_vk"));
            } else if (userBean.getUgUser().getAccountType() == Constants.LoginType.Yandex) {
                viewHolder.avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_yandex"));
            }

            // The listener captures this bind's userBean, so a reused holder gets a new listener
            // pointing at its current account on every bind.
            viewHolder.iv_delete_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(activity,
                            ResourceUtils.getString(activity, "R.string.ug_switch_delete_help"));
                    confirmDialog.setListener(new ConfirmDialog.IConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Compares uids with the logged-in user: the current account is never
                            // removed, the user only sees a tip and the list stays unchanged.
                            if (SDKManager.getInstance().getLoginedUser().getUid().equals(userBean.getUgUser().getUid())) {
                                ResourceUtils.showTip(activity, "R.string.ug_user_switch_current_tip");
                            } else {
                                // Removes the account from the persistent store, then from the
                                // in-memory list; the full refresh then rebinds every row at its
                                // new position and moves the footer up by one.
                                UserStore.getInstance().deleteFromAllUser(userBean.getUgUser());
                                userBeans.remove(userBean);
                                // RecyclerView throws if notified while computing layout, so in
                                // that case the refresh is posted to run after the current layout
                                // pass.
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
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    confirmDialog.show(true, true);
                }
            });

            // The delete icon appears only on a checked row; INVISIBLE keeps its space so the
            // row's layout does not shift.
            if (userBean.isCheck()) {
                viewHolder.iv_delete_account.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_delete_account.setVisibility(View.INVISIBLE);
            }

            // Row tap reads the checkbox, which mirrors the bean after bind: a checked row
            // unchecks itself, otherwise every bean is cleared before this one is checked, so a
            // tap never adds a second checked row.
            viewHolder.layout_switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewHolder.cb_user_check.isChecked()) {
                        userBean.setCheck(false);
                    } else {
                        for (int i = 0; i < userBeans.size(); i++) {
                            userBeans.get(i).setCheck(false);
                        }
                        userBean.setCheck(true);
                    }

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
                }
            });
            // The checkbox state is restored from the bean on every bind, without the listener of
            // the row's previous bind, which belongs to another account once the row is reused.
            viewHolder.cb_user_check.setOnCheckedChangeListener(null);
            viewHolder.cb_user_check.setChecked(userBean.isCheck());
            viewHolder.cb_user_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking clears every bean before marking this one; unchecking only clears
                    // this bean. The refresh then redraws every checkbox and delete icon from the
                    // flags.
                    if (isChecked) {
                        for (int i = 0; i < userBeans.size(); i++) {
                            userBeans.get(i).setCheck(false);
                        }
                    }
                    userBean.setCheck(isChecked);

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
                }
            });

        } else if (position == userBeans.size()) {
            // The footer shows no account data; it only forwards taps to the callback.
            final SwitchUserEndViewHolder viewHolder = (SwitchUserEndViewHolder) holder;
            viewHolder.layout_new_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapterCallBack != null) {
                        adapterCallBack.onNewAccount();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One more than the account count for the footer, so an empty list still shows the footer
        // alone.
        return userBeans.size() + 1;
    }

    /**
     * Implemented by the host to start adding an account when the footer is tapped.
     */
    public interface ISwitchUserAdapterCallBack {
        void onNewAccount();
    }

    /**
     * Inner class so it can use the adapter's activity to resolve view ids by name.
     */
    public class SwitchUserViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout layout_switch;
        public ImageView avatar;
        public TextView tv_display_name;
        public TextView tv_login_time;
        public ImageView iv_delete_account;
        public CheckBox cb_user_check;

        public SwitchUserViewHolder(View itemView) {
            super(itemView);

            avatar = itemView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_item_switch_avatar"));
            tv_display_name = itemView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_item_display_name"));
            tv_login_time = itemView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_item_switch_login_time"));
            iv_delete_account = itemView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_item_delete"));
            cb_user_check = itemView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_item_check"));
            layout_switch = itemView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_layout_switch"));
        }
    }

    /**
     * Inner class for the same reason as the account holder: it needs the adapter's activity to
     * resolve its one id.
     */
    public class SwitchUserEndViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layout_new_account;

        public SwitchUserEndViewHolder(View itemView) {
            super(itemView);

            layout_new_account = itemView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_switch_new_account"));
        }
    }
}
