/*
 * Wraps a ViewPager with a row of dot views and optional timed paging. setData fills the adapter,
 * rebuilds one dot per item and resets to page 0. The page listener and the adapter callbacks turn
 * the pager position into a data index through getCurrentItem before they update dots or call the
 * listener. Auto play is a Runnable that posts itself again on this view's queue and is cancelled
 * on detach. The setters return this so calls can be chained.
 */
package com.sdk.popad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import app.util.DensityUtil;
import app.util.LogUtil;

/**
 * Banner: a ViewPager showing the pages through BannerPagerAdapter, with an Indicator dot per page
 * along the bottom. Positions given out (getCurrentItem, OnBannerListener) are page indexes in the
 * data, 0 to size-1.
 */
public class BannerViewPager extends FrameLayout {

    /** Time a page stays before auto play shows the next one. */
    private static final int AUTO_PLAY_DELAY = 3000;

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private BannerPagerAdapter adapter;
    private BannerImageLoader imageLoader;
    private OnBannerListener onBannerListener;
    /**
     * The number of data items. At 0, getCurrentItem returns 0 and no dots are built.
     */
    private int count = 0;

    /**
     * Posts itself again after each step, so it runs until setAutoPlay or onDetachedFromWindow
     * removes it.
     */
    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            showNext();
            postDelayed(this, AUTO_PLAY_DELAY);
        }
    };

    /**
     * Page changes and clicks of the banner.
     */
    public interface OnBannerListener {
        void onPageSelected(int currentPosition);

        void onItemClick(View clickedView, int position);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = DensityUtil.dpToPx(context, 10f);
        addView(indicatorLayout, indicatorParams);
        adapter = new BannerPagerAdapter(this);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Uses getCurrentItem instead of position, so the dots and the listener get the
                // data index.
                int current = getCurrentItem();
                LogUtil.showLog("BannerViewPager-onPageSelected:" + current);
                updateIndicators(current);
                if (onBannerListener != null) {
                    onBannerListener.onPageSelected(current);
                }
            }
        });
    }

    /**
     * Shows items as the banner's pages, their images loaded through loader, from the first page.
     */
    public BannerViewPager setData(List<BannerItem> items, BannerImageLoader loader) {
        this.imageLoader = loader;
        // A null list counts as 0 items here.
        count = items == null ? 0 : items.size();
        adapter.setItems(items);
        indicatorLayout.removeAllViews();
        int size = DensityUtil.dpToPx(getContext(), 8f);
        int margin = DensityUtil.dpToPx(getContext(), 4f);
        for (int i = 0; i < count; i++) {
            Indicator indicator = new Indicator(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = margin;
            params.rightMargin = margin;
            indicatorLayout.addView(indicator, params);
        }
        viewPager.setAdapter(adapter);
        // No smooth scroll, so new data jumps straight to the first page.
        viewPager.setCurrentItem(0, false);
        updateIndicators(0);
        return this;
    }

    /**
     * Sets the page-turn animation; null turns pages without one.
     */
    public BannerViewPager setTransformer(ViewPager.PageTransformer transformer) {
        viewPager.setPageTransformer(true, transformer);
        return this;
    }

    /**
     * Turns on or off showing the next page every AUTO_PLAY_DELAY ms.
     */
    public BannerViewPager setAutoPlay(boolean autoPlay) {
        // Removing first keeps repeated calls from posting the task twice.
        removeCallbacks(autoPlayTask);
        if (autoPlay) {
            postDelayed(autoPlayTask, AUTO_PLAY_DELAY);
        }
        return this;
    }

    public BannerViewPager setOnBannerListener(OnBannerListener listener) {
        this.onBannerListener = listener;
        return this;
    }

    /**
     * Index in the data of the page shown (0 when there is no data).
     */
    public int getCurrentItem() {
        // The pager position can exceed the item count: with 3 items, position 7 maps to 7 % 3 =
        // 1.
        return count == 0 ? 0 : viewPager.getCurrentItem() % count;
    }

    public void showNext() {
        // Works on the pager's own position; only getCurrentItem maps it to a data index.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    }

    public void showPrevious() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
    }

    /**
     * Called by BannerPagerAdapter for each page it creates.
     */
    void loadImage(Context context, ImageView imageView, String url) {
        if (imageLoader != null) {
            imageLoader.load(context, url, imageView);
        }
    }

    /**
     * Called by BannerPagerAdapter when a page is clicked.
     */
    void dispatchItemClick(View clickedView) {
        if (onBannerListener != null) {
            // The position sent is the data index of the shown page, not one taken from the
            // clicked view.
            onBannerListener.onItemClick(clickedView, getCurrentItem());
        }
    }

    private void updateIndicators(int current) {
        // Every child is cast to BaseIndicator, so only the Indicator dots from setData may live
        // in this layout. Exactly the dot at current is set active.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ((BaseIndicator) indicatorLayout.getChildAt(i)).setState(i == current);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops auto play. Nothing here posts it again on reattach, so setAutoPlay(true) has to be
        // called again.
        removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }
}
