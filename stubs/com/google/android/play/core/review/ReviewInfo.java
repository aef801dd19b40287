/*
 * Stand-in for Play In-App Review (com.google.android.play:review, ReviewInfo): the token of one
 * review flow, handed from requestReviewFlow to launchReviewFlow.
 */
package com.google.android.play.core.review;

public final class ReviewInfo {

    ReviewInfo() {
    }
}
