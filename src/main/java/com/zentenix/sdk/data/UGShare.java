/*
 * Holds share content: its type, an image path, text and a url. Being Serializable with only int
 * and String fields, it can travel in an Intent or Bundle extra. No serialVersionUID is declared,
 * so Java derives one from the class shape, and changing the fields changes it.
 */
package com.zentenix.sdk.data;

import java.io.Serializable;

/**
 * Share content from the game. shareType 1 posts the image at imagePath.
 */
public class UGShare implements Serializable {

    private int shareType;
    private String imagePath;
    private String shareContent;
    private String shareUrl;

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
