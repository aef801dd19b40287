/*
 * Builds a titleless dialog from a layout looked up by name, with a transparent window, so only
 * the layout's own content shows.
 */
package com.zentenix.sdk.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.zentenix.sdk.common.utils.ResourceUtils;

/**
 * A loading spinner that the user cannot dismiss.
 */
public class SimpleProgressDialog extends Dialog {

    public SimpleProgressDialog(Context context) {
        super(context);
        init(context);
    }

    public SimpleProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        // Android requires requestWindowFeature before setContentView and throws if it comes
        // after.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getResourceID(context, "R.layout.ug_layout_simple_progress"));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Neither back nor an outside tap closes it; only a dismiss call from code does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
