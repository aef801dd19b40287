/*
 * Shows a non-cancelable consent dialog with privacy and user-agreement links and a single agree
 * control. showDialog stores both URLs and the listener, and shows the dialog only when the
 * listener is non-null. Tapping a link opens ProtocolActivity with a localized title and its URL,
 * and the dialog stays open. Tapping agree dismisses it and calls onAgreed; this is the only
 * control that closes it.
 */
package com.zentenix.sdk.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.ui.activities.ProtocolActivity;

public class ProtocolDialogNew {
    private AlertDialog ad;
    private Activity context;
    private IProtocolListener listener;

    /**
     * Set by showDialog before doShow, and read by the link handlers at tap time. Whatever value
     * was given, null included, is passed to ProtocolActivity unchanged.
     */
    private String userUrl;
    private String privacyUrl;

    public ProtocolDialogNew(Activity activity) {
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
        window.setContentView(ResourceUtils.getResourceID(context, "R.layout.ug_layout_protocol_dialog_new"));
        initView(window);
    }

    private void initView(Window window) {
        ImageView agreeBtn = (ImageView) ResourceUtils.getViewByWindow(window, "R.id.ug_protocol_ok");
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAgree();
            }
        });
        TextView privacyText = (TextView) ResourceUtils.getViewByWindow(window, "R.id.ug_protocol_privacy");
        TextView userText = (TextView) ResourceUtils.getViewByWindow(window, "R.id.ug_protocol_user");

        // setFlags replaces the paint's flags with the underline flag alone, so both labels draw
        // underlined to mark them as links.
        privacyText.setClickable(true);
        userText.setClickable(true);

        privacyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        userText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title comes from the ug_protocol_privacy string resource. The dialog is not
                // dismissed here, so it is still showing behind the opened page.
                ProtocolActivity.showProtocol(context, ResourceUtils.getString(context, "R.string.ug_protocol_privacy"), privacyUrl);
            }
        });
        userText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolActivity.showProtocol(context, ResourceUtils.getString(context, "R.string.ug_protocol_user"), userUrl);
            }
        });
    }

    /**
     * Dismisses before calling back, so the listener runs with the dialog already closed.
     */
    private void onAgree() {
        dismiss();
        if (listener != null) {
            listener.onAgreed();
        }
    }

    public void dismiss() {
        if (ad == null)
            return;
        try {
            ad.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showDialog(Activity activity, String privacyUrl, String userUrl, IProtocolListener listener) {
        ProtocolDialogNew dlg = new ProtocolDialogNew(activity);
        dlg.listener = listener;
        dlg.userUrl = userUrl;
        dlg.privacyUrl = privacyUrl;
        // Without a listener nothing is shown, because agreeing is the only way out and would
        // report to no one.
        if (listener == null)
            return;
        dlg.doShow();
    }

    public interface IProtocolListener {
        void onAgreed();
    }
}
