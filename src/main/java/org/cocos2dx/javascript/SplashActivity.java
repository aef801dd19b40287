/*
 * Splash screen that, when its splash ends, either opens AppActivity at once or first wipes
 * locally stored release content (assets, index, src, jsb-adapter, main.js, two backend-update
 * markers, and the tmp cache) on a background thread. A loading dialog covers that work, and a
 * main-thread Handler receives the finish signal. The cleanup branch needs SharedPreferences
 * "omniCode" to hold no positive "versionCode". The background thread stores the current code
 * before signalling, so later launches skip the cleanup.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.zentenix.ohsru.R;
import com.zentenix.sdk.ui.activities.UGPortraitSplashActivity;

import java.io.File;
import java.lang.ref.WeakReference;

public class SplashActivity extends UGPortraitSplashActivity {

    /**
     * Null until showLoadingDialog runs; dismissLoadingDialog checks for this before dismissing.
     */
    private AlertDialog alertDialog;

    /**
     * Set in onDestroy so that a late finish message from the worker thread does not start
     * AppActivity from an activity that is already gone.
     */
    private boolean mIsDestroyed;

    /**
     * Created during field initialisation on the UI thread, so its messages are handled there;
     * only the worker thread in onSplashEnd sends to it.
     */
    private final MyHandler myHandler = new MyHandler(this);

    private static class MyHandler extends Handler {
        /**
         * The weak reference keeps a queued message from holding the activity in memory after it
         * is destroyed.
         */
        private final WeakReference<Activity> mActivityReference;

        MyHandler(Activity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SplashActivity activity = (SplashActivity) mActivityReference.get();
            if (msg.what == 1) {
                // The reference can be cleared, or the activity destroyed, while the worker thread
                // was still deleting files.
                if (activity == null || activity.mIsDestroyed) {
                    return;
                }
                activity.dismissLoadingDialog();
                activity.toMainActivity();
            }
        }
    }

    @Override
    protected void onDestroy() {
        mIsDestroyed = true;
        // Dismissing here keeps the dialog from outliving the activity window.
        dismissLoadingDialog();
        super.onDestroy();
    }

    /**
     * 版本が上がるタイミングで、バックアップデートの削除をする
     */
    @Override
    public void onSplashEnd() {
        // Cleanup is chosen only in the isVersionCodeUp case; otherwise the activity moves
        // straight on.
        if (isVersionCodeUp()) {
            // onSplashEnd may be called off the UI thread, so the dialog is posted to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingDialog();
                }
            });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d("SplashActivity", "onSplashEnd: deleteFolder start");

                    String assetsPath = getFilesDir().getAbsolutePath() + File.separatorChar + "release" + File.separatorChar + "assets";
                    deleteFolder(assetsPath);
                    String indexPath = getFilesDir().getAbsolutePath() + File.separatorChar + "release" + File.separatorChar + "index";
                    deleteFolder(indexPath);
                    String srcPath = getFilesDir().getAbsolutePath() + File.separatorChar + "release" + File.separatorChar + "src";
                    deleteFolder(srcPath);
                    String adapterPath = getFilesDir().getAbsolutePath() + File.separatorChar + "release" + File.separatorChar + "jsb-adapter";
                    deleteFolder(adapterPath);
                    String mainPath = getFilesDir().getAbsolutePath() + File.separatorChar + "release" + File.separatorChar + "main.js";
                    // deleteFolder accepts a plain file path as well as a directory, which is why
                    // main.js goes through it.
                    deleteFolder(mainPath);
                    String updateEndPath = getFilesDir().getAbsolutePath() + File.separatorChar + "release" + File.separatorChar + "backendUpdateEnd";
                    deleteFolder(updateEndPath);
                    String md5ListPath = getFilesDir().getAbsolutePath() + File.separatorChar + "release" + File.separatorChar + "backendUpdateEndFileMD5List";
                    deleteFolder(md5ListPath);
                    String cachePath = getFilesDir().getAbsolutePath() + File.separatorChar + "tmp";
                    deleteFolder(cachePath);

                    // Storing the code before signalling means a completed cleanup is recorded
                    // even if the activity is gone by the time the message arrives.
                    int currentVersionCode = getCurrentVersionCode();
                    SharedPreferences sp = getSharedPreferences("omniCode", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("versionCode", currentVersionCode);
                    editor.apply();
                    Log.d("SplashActivity", "onSplashEnd: deleteFolder end");

                    Message msg = Message.obtain();
                    msg.what = 1;
                    myHandler.sendMessage(msg);
                }
            }).start();
        } else {
            toMainActivity();
        }
    }

    /**
     * A stored positive code always returns false. Example: stored 0, current 12 → isDeleted(0) is
     * false and 12 > 0, so true. Stored 12, current 13 → isDeleted(12) is true, so false. If the
     * current code cannot be read it is 0, and the result is false.
     */
    private boolean isVersionCodeUp() {
        SharedPreferences sp = getSharedPreferences("omniCode", MODE_PRIVATE);
        int versionCode = sp.getInt("versionCode", 0);
        if (isDeleted(versionCode)) {
            return false;
        }

        int currentVersionCode = getCurrentVersionCode();
        return currentVersionCode > versionCode;
    }

    private int getCurrentVersionCode() {
        String packageName = getApplicationContext().getApplicationInfo().packageName;
        int versionCode = 0;
        try {
            // Failure leaves the code at 0, which isVersionCodeUp treats as no newer version.
            versionCode = getApplicationContext().getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns false for a missing path. Callers in onSplashEnd ignore the result, so a failed
     * delete does not stop the version code from being stored.
     */
    public boolean deleteFolder(String fileFolderPath) {
        File file = new File(fileFolderPath);
        if (!file.exists()) {
            return false;
        }

        if (file.isFile()) {
            return deleteFile(fileFolderPath);
        } else {
            return deleteDirectory(fileFolderPath);
        }
    }

    @Override
    public boolean deleteFile(String filePath) {
        boolean result = false;
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            result = file.delete();
        }
        return result;
    }

    public boolean deleteDirectory(String directoryPath) {
        File file = new File(directoryPath);
        if (!file.exists() || !file.isDirectory()) {
            return false;
        }

        File[] files = file.listFiles();
        // A null listing still falls through to a direct delete attempt, the same as an empty
        // directory.
        if (files == null || files.length == 0) {
            return file.delete();
        }

        boolean result = true;
        // Recurses depth first and stops at the first child that cannot be removed, leaving that
        // directory and its remaining children in place.
        for (File listFile : files) {
            if (listFile.isFile()) {
                result = deleteFile(listFile.getAbsolutePath());
            } else {
                result = deleteDirectory(listFile.getAbsolutePath());
            }
            if (!result) {
                break;
            }
        }
        if (!result) {
            return false;
        } else {
            return file.delete();
        }
    }

    private void toMainActivity() {
        Intent toMainActivityIntent = new Intent(SplashActivity.this, AppActivity.class);
        startActivity(toMainActivityIntent);
        // Finishing removes the splash from the back stack; the fade transition is applied after
        // startActivity and finish.
        finish();
        overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
    }

    private void showLoadingDialog() {
        alertDialog = new AlertDialog.Builder(this).create();
        // A default ColorDrawable is transparent, so only the custom layout is visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable());

        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Swallows Back and Search so the user cannot leave while files are being deleted.
                if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        // Showing a dialog on a finishing activity can fail because its window is going away.
        if (!isFinishing()) {
            alertDialog.show();

            int layoutID = getResources().getIdentifier("loading_alert", "layout", getPackageName());
            // The content is set after show because AlertDialog installs its own layout when it is
            // first shown, which would replace an earlier setContentView. The layout is looked up
            // by name at runtime.
            alertDialog.setContentView(layoutID);
            alertDialog.setCanceledOnTouchOutside(false);
        }
    }

    public void dismissLoadingDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    private boolean isDeleted(int versionCode) {
        // Any stored positive code counts as cleanup already done.
        return versionCode > 0;
    }
}
