/*
 * Resolves "R.type.name" strings to resource ids at runtime with getIdentifier, then to strings or
 * views, and shows toasts on the main thread. Every lookup goes through getResourceID, so its name
 * rules apply to all of them.
 */
package com.zentenix.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

/**
 * Looks resources up by names of the form "R.type.name" in the app's package.
 */
public class ResourceUtils {

    /**
     * Bound to the main looper when the class loads, so it can post from any thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static int getResourceID(Context ctx, String resName) {
        // The limit of 3 keeps later dots in the name, e.g. "R.string.a.b" splits into "R",
        // "string" and "a.b". A name with fewer than two dots makes parts[2] throw, and an unknown
        // name gives id 0.
        String[] parts = resName.split("\\.", 3);
        return ctx.getResources().getIdentifier(parts[2], parts[1], ctx.getPackageName());
    }

    public static String getString(Context ctx, String resName) {
        return ctx.getResources().getString(getResourceID(ctx, resName));
    }

    public static View getView(Activity activity, String resName) {
        return activity.findViewById(getResourceID(activity, resName));
    }

    public static View getViewByParent(View parent, String resName) {
        return parent.findViewById(getResourceID(parent.getContext(), resName));
    }

    public static View getViewByWindow(Window window, String resName) {
        return window.findViewById(getResourceID(window.getContext(), resName));
    }

    /**
     * Shows a "R.string.x" name resolved, any other text as it is.
     */
    public static void showTip(final Context ctx, String keyOrText) {
        // The resource text is resolved on the calling thread; only the toast runs on the main
        // thread, with the application context.
        final String text = keyOrText.startsWith("R.string.") ? getString(ctx, keyOrText) : keyOrText;
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs at once on the main thread, otherwise posts to the main looper.
     */
    public static void runOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
