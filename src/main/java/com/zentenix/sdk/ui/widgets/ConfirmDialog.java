/*
 * Wraps an AlertDialog that shows a message with a confirm and an optional cancel button,
 * replacing its content with the SDK's confirm layout each time it is shown. Titles and listener
 * are stored first and applied in show. A static weak reference to the showing activity blocks a
 * second confirm dialog while one is up, and dismiss releases it.
 */
package com.zentenix.sdk.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zentenix.sdk.common.utils.ResourceUtils;

import java.lang.ref.WeakReference;

public class ConfirmDialog {
    private AlertDialog ad;
    private Activity context;
    private TextView confirmText;
    private TextView confirmTitleText;
    /**
     * Empty strings mean keep the text from the layout; show only overrides the non-empty ones.
     */
    private String confirmTitle = "";
    private String cancelTitle = "";
    private String exitTitle = "";
    private String content;

    private Button btnCancel;
    private Button btnExit;
    private IConfirmListener listener;

    /**
     * The activity showing a ConfirmDialog. Static, so only one ConfirmDialog across all instances
     * is shown at a time; dismiss() clears it, and a finishing or destroyed host frees it too.
     */
    private static WeakReference<Activity> showing;

    public interface IConfirmListener {
        public void onCancel();

        public void onConfirm();
    }

    public ConfirmDialog(Activity context, String content) {
        this.content = content;
        this.context = context;
        // The AlertDialog is created once and reused; each show fills its window again.
        ad = new AlertDialog.Builder(context).create();
        // TYPE_APPLICATION makes it an ordinary application window tied to the host activity.
        ad.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
    }

    public void setTitle(String confirm, String cancel, String exit) {
        this.confirmTitle = confirm;
        this.cancelTitle = cancel;
        this.exitTitle = exit;
    }

    public void setListener(IConfirmListener listener) {
        this.listener = listener;
    }

    public void show() {
        show(true, true);
    }

    /**
     * isCancelable hides the cancel button when false; isAutoClosed decides whether a click closes
     * the dialog before the listener runs. When it is false the caller must call dismiss itself,
     * and until then no other confirm dialog can be shown.
     */
    public void show(final boolean isCancelable, final boolean isAutoClosed) {
        // A live host that is neither finishing nor destroyed means a dialog is still up, so this
        // call is ignored; a host that went away no longer blocks.
        Activity host = showing == null ? null : showing.get();
        if (host != null && !host.isFinishing() && !host.isDestroyed()) {
            return;
        }

        // The content is set after show so it replaces the layout the AlertDialog installs in its
        // window when shown.
        ad.show();
        showing = new WeakReference<>(context);
        // Only the buttons can close it: touches outside and the back key are ignored.
        ad.setCanceledOnTouchOutside(false);
        ad.setCancelable(false);

        Window window = ad.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        View.inflate(
                context,
                ResourceUtils.getResourceID(context, "R.layout.ug_layout_confirm_dialog"),
                null);

        window.setContentView(ResourceUtils.getResourceID(context, "R.layout.ug_layout_confirm_dialog"));
        confirmText =
                (TextView) ResourceUtils.getViewByWindow(window, "R.id.ug_confirm_content");
        confirmText.setText(content);

        confirmTitleText =
                (TextView)
                        ResourceUtils.getViewByWindow(window, "R.id.ug_confirm_title");
        btnCancel =
                (Button) ResourceUtils.getViewByWindow(window, "R.id.ug_confirm_cancel");
        btnExit =
                (Button) ResourceUtils.getViewByWindow(window, "R.id.ug_confirm_ok");

        if (!confirmTitle.isEmpty()) {
            confirmTitleText.setText(confirmTitle);
        }
        if (!cancelTitle.isEmpty()) {
            btnCancel.setText(cancelTitle);
        }
        if (!exitTitle.isEmpty()) {
            btnExit.setText(exitTitle);
        }

        if (isCancelable) {
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            btnCancel.setVisibility(View.GONE);
        }

        btnCancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closing comes before the listener, so the guard is already cleared and
                        // the listener may show a new confirm dialog.
                        if (isAutoClosed) {
                            dismiss();
                        }

                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });

        btnExit.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isAutoClosed) {
                            dismiss();
                        }

                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                });
    }

    public void dismiss() {
        showing = null;
        try {
            ad.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
