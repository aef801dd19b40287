/*
 * Pairs a rating text with an int score; both start unset, as null and 0, and are filled through
 * setters.
 */
package com.zentenix.sdk.data;

public class UGDeviceRatingData {

    private String rating;
    private int score;

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
