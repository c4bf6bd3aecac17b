/*
 * Callback that the banner pager uses to put an image URL into an ImageView.
 */
package com.sdk.popad;

import android.content.Context;
import android.widget.ImageView;

/**
 *BannerViewPager图片加载接口
 */
public interface BannerImageLoader {

    void load(Context context, String url, ImageView imageView);

}
