/*
 * Holds the image URL of one banner slide, which getImageUrl reads back.
 */
package com.sdk.popad;

public class BannerItem {
    String imageUrl;

    public BannerItem() {
    }

    public BannerItem(String imageUrl, String info) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }


}
