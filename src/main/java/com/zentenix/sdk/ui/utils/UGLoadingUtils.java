/*
 * Keeps one shared progress dialog for the whole process: showLoading closes any dialog still held
 * in the static field before building and showing a new one, and hideLoading dismisses it and
 * clears the field. Errors while showing or hiding are printed and swallowed, so neither call
 * throws to its caller.
 */
package com.zentenix.sdk.ui.utils;

import android.content.Context;

import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.ui.widgets.SimpleProgressDialog;

public class UGLoadingUtils {
    /**
     * Only one loading dialog is tracked at a time; null means none is held.
     */
    private static SimpleProgressDialog progressDialog;

    public static void showLoading(Context context) {
        showLoading(context, true);
    }

    public static void showLoading(Context context, boolean isHasMask) {
        try {
            if (progressDialog != null) {
                hideLoading();
                progressDialog = null;
            }

            if (isHasMask) {
                progressDialog =
                        new SimpleProgressDialog(
                                context,
                                ResourceUtils.getResourceID(context, "R.style.ug_dialog_with_mask"));
            } else {
                progressDialog = new SimpleProgressDialog(context);
            }
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideLoading() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
