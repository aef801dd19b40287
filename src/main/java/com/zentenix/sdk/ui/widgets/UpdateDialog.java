package com.zentenix.sdk.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.config.UGConfig;

import java.lang.ref.WeakReference;

/**
 *  升级弹框
 */

public class UpdateDialog {
    private AlertDialog ad;
    private Activity context;
    /**
     * The activity showing the update dialog, shared by all instances, so only one update dialog
     * can be on screen per process. dismiss() clears it; a finishing or destroyed host frees it too.
     */
    private static WeakReference<Activity> showing;

    private UGConfig.Version version;
    private TextView confirmText;

    public UpdateDialog(Activity activity, UGConfig.Version v) {
        version = v;
        context = activity;
        ad = new AlertDialog.Builder(context).create();
        ad.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
    }

    public static void show(Activity activity, UGConfig.Version version) {
        UpdateDialog dialog = new UpdateDialog(activity, version);
        dialog.showUpdate();
    }

    public void showUpdate() {
        Activity host = showing == null ? null : showing.get();
        if (host != null && !host.isFinishing() && !host.isDestroyed()) {
            return;
        }
        // The host is set before anything else, so repeated calls while this dialog is open return
        // early.
        showing = new WeakReference<>(context);
        ad.show();
        ad.setCanceledOnTouchOutside(false);
        ad.setCancelable(false);
        Window window = ad.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View content = View.inflate(context, ResourceUtils.getResourceID(context, "R.layout.ug_layout_update_dialog"), null);
        window.setContentView(content);
        confirmText = (TextView) ResourceUtils.getViewByWindow(window,"R.id.ug_update_content");
        String text = version.isForceUpdate() ? ResourceUtils.getString(context,"R.string.ug_update_content_force") :
                ResourceUtils.getString(context,"R.string.ug_update_content");
        // The chosen string needs one format placeholder for the version name. A pattern such as
        // "Update to %s" with version name "1.2.0" gives "Update to 1.2.0".
        text = String.format(text, version.getVersionName());
        confirmText.setText(text);
        Button cancelBtn = (Button) ResourceUtils.getViewByWindow(window,"R.id.ug_update_cancel");
        Button confirm = (Button) ResourceUtils.getViewByWindow(window,"R.id.ug_update_ok");
        // On a forced update the cancel button is hidden. With cancel and back also disabled, the
        // dialog stays up while its host lives.
        if (!version.isForceUpdate()) {
            cancelBtn.setVisibility(View.VISIBLE);
        } else {
            cancelBtn.setVisibility(View.GONE);
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Confirm does not dismiss, so when the user returns from the browser the dialog is still
        // there for another attempt.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoUrl();
            }
        });
    }

    private void gotoUrl() {
        // A null or empty URL, or one no app can open, shows a tip and leaves the dialog open.
        if (TextUtils.isEmpty(version.getUrl())) {
            ResourceUtils.showTip(context, "R.string.ug_update_url_error");
            return;
        }
        Uri uri = Uri.parse(version.getUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ResourceUtils.showTip(context, "R.string.ug_update_url_error");
        }
    }

    public void dismiss() {
        showing = null;
        try {
            ad.dismiss();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
