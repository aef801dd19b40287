/*
 * Plain mutable holder for one user-center button. Image and title are resource names resolved
 * elsewhere, and tag is the int that picks the action. Fields stay null and 0 until they are set.
 */
package com.zentenix.sdk.ui.activities.bean;

/**
 * One button of the user-center grid. image and title are resource names ("R.drawable.x",
 * "R.string.x"); tag tells the action.
 */
public class UserCenterItemsBean {

    private String image;
    private String title;
    private int tag;

    public UserCenterItemsBean() {
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
