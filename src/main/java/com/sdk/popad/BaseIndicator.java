/*
 * Abstract dot view. Subclasses decide how the two states look, and BannerViewPager casts each dot
 * to this type to set its state.
 */
package com.sdk.popad;

import android.content.Context;
import android.view.View;

/**
 * One dot of the banner's page indicator. BannerViewPager marks the dot of the current page active.
 */
public abstract class BaseIndicator extends View {

    public BaseIndicator(Context context) {
        super(context);
    }

    /**
     * Shows the dot as the current page (true) or another page (false).
     */
    public abstract void setState(boolean isActive);
}
