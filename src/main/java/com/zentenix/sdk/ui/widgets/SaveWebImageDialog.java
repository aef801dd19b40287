/*
 * Shows a bitmap in a non-cancelable dialog with either a save control or a share row, chosen by
 * the isShare flag. The constructor only builds the AlertDialog; callers set the listener and call
 * show. show inflates the layout, hides one mode's control, binds the image and wires each button.
 * Save and each share target dismiss the dialog and then call the matching listener method, while
 * the back icon only dismisses.
 */
package com.zentenix.sdk.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zentenix.sdk.common.utils.ResourceUtils;

public class SaveWebImageDialog {
    private AlertDialog ad;
    private Activity context;
    private ISaveWebImageListener listener;
    /**
     * May be null; in that case show() skips setImageBitmap and the image view keeps what the
     * layout gives it.
     */
    private Bitmap image;

    /**
     * Boxed, but show() unboxes it, so it must be non-null there or show() throws
     * NullPointerException.
     */
    private Boolean isShare;

    public SaveWebImageDialog(Activity activity, Bitmap bitmap, Boolean isShare) {
        context = activity;
        image = bitmap;
        this.isShare = isShare;

        ad = new AlertDialog.Builder(context).create();
        ad.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
    }

    /**
     * Can be set before or after show(), because the handlers read the field when tapped. With no
     * listener, every tap only dismisses.
     */
    public void setListener(ISaveWebImageListener listener) {
        this.listener = listener;
    }

    public void show() {
        ad.show();
        ad.setCanceledOnTouchOutside(false);
        ad.setCancelable(false);
        Window window = ad.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View.inflate(context, ResourceUtils.getResourceID(context,"R.layout.ug_layout_web_view_image"), null);
        window.setContentView(ResourceUtils.getResourceID(context,"R.layout.ug_layout_web_view_image"));
        RelativeLayout saveBtn = (RelativeLayout) ResourceUtils.getViewByWindow(window, "R.id.ug_layout_save_btn");
        RelativeLayout shareBtn = (RelativeLayout) ResourceUtils.getViewByWindow(window, "R.id.ug_layout_share_btn");
        ImageView backView = (ImageView) ResourceUtils.getViewByWindow(window, "R.id.ug_view_back");


        RelativeLayout shareFBBtn = (RelativeLayout) ResourceUtils.getViewByWindow(window, "R.id.ug_layout_share_fb");
        RelativeLayout shareTwitterBtn = (RelativeLayout) ResourceUtils.getViewByWindow(window, "R.id.ug_layout_share_twitter");
        RelativeLayout shareVKBtn = (RelativeLayout) ResourceUtils.getViewByWindow(window, "R.id.ug_layout_share_vk");

        // True hides the save control and keeps the share row. False hides the share row and keeps
        // save.
        if (isShare) {
            saveBtn.setVisibility(View.GONE);
        } else {
            shareBtn.setVisibility(View.GONE);
        }

        ImageView imageView = (ImageView) ResourceUtils.getViewByWindow(window, "R.id.ug_web_view_image");
        if (image != null) {
            imageView.setImageBitmap(image);
        }
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onSaveImage();
                }
            }
        });

        // Back closes the dialog without any listener call, so the caller gets no signal for it.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        shareFBBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onShareFB();
                }
            }
        });

        shareTwitterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onShareTwitter();
                }
            }
        });

        shareVKBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onShareVK();
                }
            }
        });

        // Runs after its click handler is set, so the Twitter control is hidden each time show()
        // runs and onShareTwitter is not reached from this dialog.
        shareTwitterBtn.setVisibility(View.GONE);
    }

    /**
     * ad is always set by the constructor. Any exception from dismissing is printed and swallowed.
     */
    public void dismiss() {
        try {
            ad.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each method fires after the matching control has dismissed the dialog.
     */
    public interface ISaveWebImageListener {
        void onSaveImage();
        void onShareFB();
        void onShareTwitter();
        void onShareVK();
    }
}
