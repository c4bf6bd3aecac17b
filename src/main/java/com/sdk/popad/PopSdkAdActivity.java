/*
 * Shows a pop-up ad carousel built from the saved "adpopupList" preference, with close and
 * left/right arrow buttons, and opens an ad's link when its slide is tapped. onCreate configures
 * Universal Image Loader, reads the vip extra and hands the slides from getData to the
 * BannerViewPager. getData also stores the matching maps in data, which the page listener, the
 * click handler and onBackPressed index by pager position, so it must run before any of them. The
 * back key closes the dialog only on the last slide; elsewhere the close button ends it.
 */
package com.sdk.popad;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import app.facebook.FacebookHelper;
import app.util.LogUtil;
import app.util.PrefsUtil;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;


import com.c.sdk.R;
import com.sdk.facebook.activity.FacebookTabActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PopSdkAdActivity extends Activity {

    //轮播图片loading监听器
    private ImageLoadingListener loadingListener = new FacebookTabActivity.FadeInDisplayListener();
    private BannerViewPager viewPager;
    /**
     * One map per shown slide, in slide order, holding pic (the logo), title and info (the ad's
     * url).
     */
    private List<Map<String, Object>> data;
    private DisplayImageOptions displayOptions;
    private ImageButton closeButton ;
    private ImageButton rightButton ;
    private ImageButton leftButton ;
    /**
     * Parses the stored list and, when vip is 0 or less, drops entries titled exactly "vip". For
     * example, entries titled a, vip and b with vip 0 yield two slides, a and b. Each map is then
     * turned into a BannerItem from its pic and info values.
     */
    private List<BannerItem> getData(int vip){
        String adpopupList = PrefsUtil.getString(this, "adpopupList");
        List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
        List<Map<String, Object>> adItems = LogUtil.parseList(adpopupList);
        LogUtil.showLog("popsdkAdActivity-data:"+adpopupList);
        if(adItems!=null&&adItems.size()>0){
            for (int i = 0; i < adItems.size(); i++) {
                Map<String, Object> map = null;
                if(vip<=0){	//非vip时跳过标题为vip的广告项
                    if(!"vip".equals(adItems.get(i).get("title"))){
                        map = new HashMap<String, Object>();
                    } else {
                        continue;
                    }
                } else {
                    map = new HashMap<String, Object>();
                }
                map.put("pic",adItems.get(i).get("logo"));
                map.put("title",adItems.get(i).get("title"));
                map.put("info",adItems.get(i).get("url"));
                list.add(map);
            }
        }

        // Stored in the field so later handlers can find a slide's link by the same index that
        // bannerList uses.
        data = list;//备份广告端URL

        List<BannerItem> bannerList = new ArrayList<BannerItem>(data.size());
        for (int i = 0; i < data.size(); i++) {
            // A missing logo or url stays null.
            bannerList.add(new BannerItem( Objects.toString(data.get(i).get("pic"), null), Objects.toString(data.get(i).get("info"), null)));
        }
        return bannerList ;
    }

    @Override
    public void onBackPressed() {
        LogUtil.showLog("popsdkAdActivity-onBackPressed-mBannerViewPager:"+viewPager+"------getCurrentItem:"+viewPager.getCurrentItem()+"---mData.size()-1:"+(data.size()-1));
        // super.onBackPressed is never called, so back does nothing on any slide except the last.
        if(viewPager!=null&&viewPager.getCurrentItem() == data.size() - 1){	//点击返回键，若是最后一张图广告，则关闭弹窗
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // setTheme has to come before super.onCreate and setContentView for the style to take
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) { //仅API 26、27单独设置主题
            setTheme(R.style.MyDialogStyle2);
        }
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题

        setContentView(R.layout.pop_sdk_ad_view_pager);

        // LIFO ordering starts the most recently requested image first, and images are cached on
        // disk under MD5-based file names.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(ImageLoaderConfiguration.Builder.DEFAULT_THREAD_PRIORITY)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);

        // Every load shows the stub drawable while loading, for an empty URL and on failure. A
        // corner radius of 0 leaves images unrounded.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.stub)
                .showImageForEmptyUri(R.drawable.stub)
                .showImageOnFail(R.drawable.stub)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();

        viewPager = findViewById(R.id.viewPager2);

        closeButton = findViewById(R.id.pop_ad_dialog_close);
        leftButton = findViewById(R.id.pop_ad_dialog_left);
        rightButton = findViewById(R.id.pop_ad_dialog_right);
        // Bundle.getInt returns 0 for a missing key, so without a vip extra getData treats the
        // user as non-vip.
        int vip = 0;
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            vip = extras.getInt("vip");
        }

        viewPager.setData(getData(vip),new BannerImageLoader() {
            @Override
            public void load(Context context, String url, ImageView imageView) {
                // Each slide's URL goes to Universal Image Loader with the shared options and
                // fade-in listener.
                ImageLoader.getInstance().displayImage(url, imageView, displayOptions, loadingListener);
            }
        })
                .setTransformer(null) // 不设置翻页动画
                .setAutoPlay(false) // 是否开启自动循环
                .setOnBannerListener(new BannerViewPager.OnBannerListener() { // 翻页和点击时触发的事件
                    @Override
                    public void onPageSelected(int currentPosition) {
                        // 滑至最后一页时显示关闭按钮,同时隐藏右按钮
                        if (currentPosition == data.size()- 1) {
                            closeButton.setVisibility(View.VISIBLE);
                            rightButton.setVisibility(View.GONE);
                        } else if (currentPosition == 0) {
                            rightButton.setVisibility(View.VISIBLE);
                            leftButton.setVisibility(View.GONE);
                            return;
                            // 反之则显示左右按钮
                        } else { rightButton.setVisibility(View.VISIBLE);}
                        leftButton.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onItemClick(View clickedView, int position) {
                        // 点击触发事件
                        if(data.get(position).get("info") != null){ //跳转
                            String facebookUrl = data.get(position).get("info").toString();
                            LogUtil.showLog("PopSdkAdActivity-fb-url:"+facebookUrl);
                            if(!LogUtil.isEmpty(facebookUrl)){	//空链接不跳转
                                FacebookHelper.openFacebookPage(PopSdkAdActivity.this, facebookUrl);}
                        }
                    }
                });
        // Sets the buttons before any page event fires: several slides start with the right arrow,
        // a single slide starts with the close button.
        if(data.size() > 1){	// 多项显示右边按钮
            rightButton .setVisibility(View.VISIBLE);
        } else {	// 单项显示关闭按钮
            closeButton .setVisibility(View.VISIBLE);
        }
        // Closing the activity is the only exit on slides other than the last, because back is
        // ignored there.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(viewPager != null){
                    // Moves the pager back one slide; the page listener then updates the arrows.
                    viewPager.showPrevious();
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(viewPager != null){
                    // Moves the pager forward one slide; reaching the last slide swaps the right
                    // arrow for the close button.
                    viewPager.showNext();
                }
            }
        });
    }
}
