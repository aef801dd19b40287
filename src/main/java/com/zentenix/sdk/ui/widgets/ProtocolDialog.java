/*
 * Shows a non-cancelable dialog asking the user to accept terms and reports the answer through
 * IProtocolListener. showDialog shows it only when a listener is given, and then stores 1 under
 * ug.isShowProtocol. doShow sets the layout, and initView wires the agree and cancel controls,
 * each of which dismisses the dialog before calling back.
 */
package com.zentenix.sdk.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.common.utils.StoreUtils;

/**
 *  是否同意当前条约
 */

public class ProtocolDialog {
    private AlertDialog ad;
    private Activity context;
    private IProtocolListener listener;

    private String title;

    /**
     * The back key and outside taps are disabled, so the dialog closes only through its two
     * controls or dismiss().
     */
    public ProtocolDialog(Activity activity) {
        context = activity;
        ad = new AlertDialog.Builder(context).create();
        ad.setCancelable(false);
        ad.setCanceledOnTouchOutside(false);
        ad.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
    }

    private void doShow() {
        ad.show();
        WindowManager.LayoutParams lp = ad.getWindow().getAttributes();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        ad.getWindow().setAttributes(lp);
        Window window = ad.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(ResourceUtils.getResourceID(context, "R.layout.ug_layout_protocol_dialog"));
        initView(window);
    }

    /**
     * Both handlers dismiss first, so the dialog is already gone when onAgreed or onCancel runs.
     */
    private void initView(Window window) {
        Button agreeBtn = (Button) ResourceUtils.getViewByWindow(window, "R.id.ug_protocol_ok");
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onAgreed();
                }
            }
        });
        // The cancel control is found as a RelativeLayout, not a Button. The layout's view must
        // match this cast or a ClassCastException is thrown.
        RelativeLayout cancelBtn = (RelativeLayout) ResourceUtils.getViewByWindow(window, "R.id.ug_protocol_cancel");
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Any exception from AlertDialog.dismiss is printed and swallowed.
     */
    public void dismiss() {
        if (ad == null)
            return;
        try {
            ad.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showDialog(Activity activity, IProtocolListener listener) {
        ProtocolDialog dlg = new ProtocolDialog(activity);
        dlg.listener = listener;
        if (listener == null)
            return;
        dlg.doShow();
        // Written right after the dialog is shown, whatever the user later answers. A null
        // listener skips both the dialog and this write.
        StoreUtils.putInt(activity, "ug.isShowProtocol", 1);
    }

    public interface IProtocolListener {
        void onAgreed();
        void onCancel();
    }
}
