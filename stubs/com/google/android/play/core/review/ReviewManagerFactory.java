/*
 * Stand-in for Play In-App Review (com.google.android.play:review, ReviewManagerFactory): a review
 * manager whose flow completes (with the real GMS Task). setRequestError(msg) makes the following
 * requestReviewFlow calls fail with that message (null: complete again); launches are recorded in
 * LAUNCHES (the activity's class name).
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public final class ReviewManagerFactory {

    /** Class names of the activities a review flow was launched on, in order. */
    public static final List<String> LAUNCHES = new ArrayList<>();

    private static volatile String requestError;

    private ReviewManagerFactory() {
    }

    public static void setRequestError(String msg) {
        requestError = msg;
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                String error = requestError;
                Log.d("PlayReview", "requestReviewFlow" + (error == null ? "" : " fails: " + error));
                if (error != null) {
                    // This fails with a plain Exception; the library fails with a ReviewException
                    // that carries an error code.
                    return Tasks.forException(new Exception(error));
                }
                return Tasks.forResult(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                // Nothing is shown and the task completes at once; the library shows the review
                // card first.
                Log.d("PlayReview", "launchReviewFlow on " + activity.getClass().getName());
                synchronized (LAUNCHES) {
                    LAUNCHES.add(activity.getClass().getName());
                }
                return Tasks.forResult(null);
            }
        };
    }
}
