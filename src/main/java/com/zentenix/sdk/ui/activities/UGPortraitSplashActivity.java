/*
 * Plays a raw video resource full screen on a SurfaceView as a splash screen, then hands control
 * to the subclass through onSplashEnd. onCreate sets the window to full screen before adding
 * content, builds the MediaPlayer, wires its prepared and completion listeners, and prepares it
 * synchronously, while the surface callback attaches the display once the surface exists. When
 * playback completes, onSplashEnd runs first, the player is stopped and released, and then extras
 * from the launching intent are forwarded: a uid to UGHelperManager when "elva" is "yes", and a
 * deep link with its push message ID to SDKManager. Subclasses supply only onSplashEnd.
 */
package com.zentenix.sdk.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.service.help.UGHelperManager;

import java.io.IOException;
import java.lang.reflect.Field;

public abstract class UGPortraitSplashActivity extends Activity implements
        SurfaceHolder.Callback {

    private SurfaceView svStart;
    private SurfaceHolder holder;
    private MediaPlayer player;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature inside openFullScreenModel is accepted by the platform only before
        // content is added, so this call has to come before setContentView.
        this.openFullScreenModel(this);
        // Kept as a final local so the completion listener can read the launch extras after
        // playback ends.
        final Intent intent = getIntent();
        setContentView(ResourceUtils.getResourceID(this, "R.layout.ug_layout_splash"));
        // The view id is looked up by name in the app's own package at runtime; a layout without
        // sv_start gives id 0 and findViewById then returns null.
        svStart = findViewById(getResources().getIdentifier("sv_start", "id", getPackageName()));

        holder = svStart.getHolder();
        // With this activity registered as the callback, surfaceCreated can hand the surface to
        // the player as soon as it exists.
        holder.addCallback(this);
        holder.setKeepScreenOn(true);

        player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The isPlaying check keeps a second prepared event from restarting playback that
                // is already running.
                if (!player.isPlaying()) {
                    player.start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The subclass hook runs before the player is stopped and before any extras are
                // forwarded.
                onSplashEnd();

                player.stop();
                player.release();
                // The two checks below are independent, so one intent can both forward a uid and
                // set a deep link.
                if (intent != null && intent.getExtras() != null) {
                    // Calling equals on the literal makes a missing "elva" value count as not
                    // matching instead of throwing.
                    if (intent.hasExtra("elva") && "yes".equals(intent.getStringExtra("elva"))) {
                        if (intent.hasExtra("uid")) {
                            Log.d("FirebaseMessaging", "remoteMessage uid: " + intent.getStringExtra("uid"));
                            UGHelperManager.getInstance().onUnReadMessageArrivedAndShowCS(intent.getStringExtra("uid"));
                        }
                    }


                    // The deep link is forwarded only when the link and its push message ID are
                    // both present.
                    if (intent.hasExtra("UGDeepLink") && intent.hasExtra("UGPushMessageID")) {
                        Log.d("FirebaseMessaging", "remoteMessage UGDeepLink data: " + intent.getStringExtra("UGDeepLink"));
                        //处理推送的深度链接消息
                        SDKManager.getInstance().setDeepLinkString(intent.getStringExtra("UGDeepLink"), intent.getStringExtra("UGPushMessageID"));
                    }
                }
            }
        });
        try {
            AssetFileDescriptor fd = getResources().openRawResourceFd(ResourceUtils.getResourceID(this, "R.raw.splash"));
            // A raw resource sits inside the package file, so the player needs the start offset
            // and length, not just the descriptor; the descriptor is closed once setDataSource has
            // taken it.
            player.setDataSource(fd.getFileDescriptor(),fd.getStartOffset(),fd.getLength());
            fd.close();

            // Scale-to-fit-with-cropping keeps the video's aspect ratio and fills the surface,
            // trimming whatever overflows at the edges.
            player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            // Prepares synchronously. On an IOException the stack trace is printed and the splash
            // ends at once.
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            onSplashEnd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // surfaceChanged and surfaceDestroyed below do nothing; only creation of the surface
        // matters here.
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Called when playback completes and also from onCreate when the raw resource cannot be opened
     * or prepared.
     */
    public abstract void onSplashEnd();

    /**
     * Hides the title and status bars, asks for short-edges cutout layout on Android P and later
     * by reflection, and ORs the fullscreen and hide-navigation UI flags into the decor view's
     * existing flags.
     */
    public void  openFullScreenModel(Activity  activity){
        Log.d("cocos", "requestWindowFeature requestWindowFeature  ");
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Field layoutInDisplayCutoutMode = WindowManager.LayoutParams.class.getField(
                        "layoutInDisplayCutoutMode");
                Field mode = WindowManager.LayoutParams.class.getField(
                        "LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES"
                );
                // For a static field the object passed to get is ignored; the value is turned into
                // text and parsed back so it can be set on the int field.
                Object modeObject = mode.get(WindowManager.LayoutParams.class);
                if (modeObject != null) {
                    layoutInDisplayCutoutMode.set(params,
                            Integer.parseInt(String.valueOf(modeObject)));
                }
            } catch (NoSuchFieldException e) {
                // If either field is missing, the trace is printed and the attributes are applied
                // below without the cutout mode.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        activity.getWindow().setAttributes(params);
        int newUiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();
        // OR-ing keeps whatever visibility bits the decor view already had.
        newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        activity.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);

    }

}
