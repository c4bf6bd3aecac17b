/*
 * Supplies ImageView pages to a BannerViewPager from a list of banner items. It reports
 * Integer.MAX_VALUE pages so that swiping seems endless, and it maps each page position back onto
 * the list by modulo. Each page asks the owning pager to load its image and forwards its clicks to
 * that pager.
 */
package com.sdk.popad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private List<BannerItem> items;  // 数据
    private BannerViewPager viewPager;   // 所属的轮播控件
    /**
     * Divisor for the position modulo. A null or empty list leaves it at its previous value, so it
     * never becomes zero.
     */
    private int count = 1;  // 数据条数，默认为1
    private ImageView.ScaleType scaleType;  // 显示类型

    public BannerPagerAdapter(BannerViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * 获取图片的显示类型，未设置时为CENTER_CROP
     * @return      图片的显示类型
     */
    private ImageView.ScaleType resolveScaleType(){
        if (scaleType == null) {
            return ImageView.ScaleType.CENTER_CROP;
        }
        return scaleType;
    }

    /**
     * 设置数据
     */
    public void setItems(List<BannerItem> items) {
        this.items = items;
        if (items != null && items.size() != 0) {
            this.count = this.items.size();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImageView view = (ImageView) object;
        container.removeView(view);
    }

    @Override
    public int getCount() {
        //数据为空时返回0，否则返回最大值以实现无限循环
        return items == null || items.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(resolveScaleType());
        // Position 7 with three items gives 7 % 3 = 1, the second item, so the list repeats across
        // the huge page range.
        viewPager.loadImage(container.getContext(), imageView, items.get(position%count).getImageUrl());

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.dispatchItemClick(v);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so comparing references is
        // enough.
        return view == object;
    }
}
