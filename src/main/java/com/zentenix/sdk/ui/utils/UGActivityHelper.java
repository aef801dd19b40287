/*
 * Provides static helpers for the SDK's screens: starting an activity for a result, rejecting a
 * blank text field with a tip, and turning a password field's trailing drawable into a show/hide
 * toggle. setTextLabelClick and setEye work together. setEye places the eye icon in the right-hand
 * drawable slot, and the touch listener reads that slot back to find where a tap counts.
 */
package com.zentenix.sdk.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zentenix.sdk.common.utils.ResourceUtils;

public class UGActivityHelper {

    /**
     * The result comes back to the activity's onActivityResult, and from there to its listeners.
     */
    public static void startForActivity(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Shows the tip and returns true when the field holds nothing but blanks.
     */
    public static boolean checkEmpty(Context context, EditText editText, String tipKey) {
        // The text is trimmed first, so a field holding only spaces counts as empty; tipKey goes
        // to ResourceUtils.showTip unchanged.
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            ResourceUtils.showTip(context, tipKey);
            return true;
        }
        return false;
    }

    /**
     * Puts an eye at the end of a password field; a tap on it shows or hides the password.
     */
    public static void setTextLabelClick(final Context context, final EditText editText) {
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        setEye(context, editText, false);
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 is the right compound drawable, the slot setEye fills.
                Drawable eye = editText.getCompoundDrawables()[2];
                // Only the finger lift is handled; other events return false, so the field still
                // focuses and places the cursor.
                if (eye == null || event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // Taps left of the icon are ignored: with width 600, right padding 20 and an icon
                // 48 wide, only x of 532 or more toggles.
                if (event.getX() < editText.getWidth() - editText.getPaddingRight() - eye.getBounds().width()) {
                    return false;
                }
                // A field that is masked now is revealed by this tap.
                boolean show = editText.getTransformationMethod() instanceof PasswordTransformationMethod;
                editText.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                // Puts the cursor back at the end after the transformation changes.
                editText.setSelection(editText.getText().length());
                setEye(context, editText, show);
                return true;
            }
        });
    }

    private static void setEye(Context context, EditText editText, boolean open) {
        Drawable eye = context.getResources().getDrawable(ResourceUtils.getResourceID(context,
                open ? "R.drawable.ug_frag_eye_open" : "R.drawable.ug_frag_eye_closed"));
        // setCompoundDrawables draws nothing without bounds, so they are set to the icon's
        // intrinsic size.
        eye.setBounds(0, 0, eye.getIntrinsicWidth(), eye.getIntrinsicHeight());
        Drawable[] drawables = editText.getCompoundDrawables();
        // The other three compound drawables keep their places.
        editText.setCompoundDrawables(drawables[0], drawables[1], eye, drawables[3]);
    }
}
