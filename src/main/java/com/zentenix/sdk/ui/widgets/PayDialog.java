/*
 * Shows a non-cancelable dialog offering two payment plugins and reports the user's pick to a
 * listener. showPayDialog builds the instance, copies the map's keys into pluginsName in iteration
 * order, and shows the dialog only when a listener is given. doShow then sets the layout, and
 * initView binds the first two keys to the two rows. Tapping a row dismisses the dialog and passes
 * that key's PluginInfo to onSelect, while the back icon dismisses it and calls onClose.
 */
package com.zentenix.sdk.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGOrder;
import com.zentenix.sdk.plugin.PluginInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择支付方式
 */
@SuppressWarnings({"AlibabaUndefineMagicConstant", "unused"})
public class PayDialog {

    /**
     *  支付方式类型
     */
    private static final int PAY_TYPE_XSOLLA = 4;
    private static final int PAY_TYPE_NEW = 5;

    // Created in the constructor, so it is not null afterward. The back key and outside taps are
    // disabled, so the dialog closes only through its own controls or a call to dismiss().
    private AlertDialog ad;
    private Activity context;
    private IPayDialogListener listener;

    private UGOrder order;

    // Map keys in iteration order. Row one shows index 0 and row two shows index 1.
    private List<String> pluginsName;
    private Map<String, PluginInfo> plugins;


    public PayDialog(Activity activity) {
        context = activity;
        ad = new AlertDialog.Builder(context).create();
        ad.setCancelable(false);
        ad.setCanceledOnTouchOutside(false);
        ad.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
    }

    // initView runs only after setContentView, because it looks up its views in this window's
    // layout.
    private void doShow() {
        ad.show();
        WindowManager.LayoutParams lp = ad.getWindow().getAttributes();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        ad.getWindow().setAttributes(lp);
        Window window = ad.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(ResourceUtils.getResourceID(context, "R.layout.ug_layout_type_dialog"));
        initView(window);
    }

    private void initView(Window window) {
        ImageView backView = (ImageView) ResourceUtils.getViewByWindow(window, "R.id.ug_pay_back");
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });

        final TextView text = (TextView) ResourceUtils.getViewByWindow(window, "R.id.ug_type_text");
        final TextView text2 = (TextView) ResourceUtils.getViewByWindow(window, "R.id.ug_type_text2");
        ImageView image = (ImageView) ResourceUtils.getViewByWindow(window, "R.id.ug_type_image");
        ImageView image2 = (ImageView) ResourceUtils.getViewByWindow(window, "R.id.ug_type_image2");

        // Needs at least two plugins. With a map of one entry, get(1) throws
        // IndexOutOfBoundsException, and any entries past the second get no row.
        text.setText(pluginsName.get(0));
        text2.setText(pluginsName.get(1));

        // Each plugin's params must hold a payImage string, which is a resource name that
        // ResourceUtils turns into an ID for the row icon.
        Drawable payImage1 = window.getContext().getDrawable(ResourceUtils.getResourceID(window.getContext(), plugins.get(pluginsName.get(0)).getParams().getString("payImage")));
        Drawable payImage2 = window.getContext().getDrawable(ResourceUtils.getResourceID(window.getContext(), plugins.get(pluginsName.get(1)).getParams().getString("payImage")));

        image.setImageDrawable(payImage1);
        image2.setImageDrawable(payImage2);

        RelativeLayout layout = (RelativeLayout) ResourceUtils.getViewByWindow(window,"R.id.ug_type");
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // The label was set from the map key, so its text is used to look the plugin
                    // back up. The dialog is dismissed before the callback runs.
                    listener.onSelect(plugins.get(text.getText()));
                }
            }
        });

        /**
         *  兼容多个支付工具情况
         */
        RelativeLayout layout2 = (RelativeLayout) ResourceUtils.getViewByWindow(window,"R.id.ug_type2");
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onSelect(plugins.get(text2.getText()));
                }
            }
        });
    }

    private void onClose() {
        dismiss();
        if (listener != null) {
            listener.onClose();
        }
    }

    // Any exception from AlertDialog.dismiss is printed and swallowed, so callers need no try
    // block.
    public void dismiss() {
        if (ad == null)
            return;
        try {
            ad.dismiss();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showPayDialog(Activity activity, Map<String, PluginInfo> plugins, UGOrder order, IPayDialogListener listener) {
        PayDialog dlg = new PayDialog(activity);
        dlg.listener = listener;
        dlg.order = order;
        dlg.plugins = plugins;

        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, PluginInfo> entry : plugins.entrySet()) {
            keys.add(entry.getKey());
        }
        dlg.pluginsName = keys;

        // With no listener, the fields are filled but nothing is shown, because a selection could
        // not be reported.
        if (listener == null) {
            return;
        }
        dlg.doShow();
    }


    // onSelect receives the tapped row's PluginInfo. onClose fires only from the back icon.
    public interface IPayDialogListener {
        void onSelect(PluginInfo info);
        void onClose();
    }
}
