/*
 * Full-screen hub whose buttons lead to articles, customer service, Facebook, account switching
 * and, for VIP players, a list of discount payment channels. The static updateTipState needs only
 * a Context. It compares the stored article list with a comma-separated list of read ids and
 * reports the unread count through PopApi's listener via onTip. The login and account-change
 * listeners live in static fields set before the activity starts, and the switch-account button
 * reads them. Back and close refresh the tip before finishing, while the navigation buttons reset
 * the click throttle and finish.
 */
package com.sdk.integratedinterface;

import app.pop.PopApi;
import app.util.ClickThrottle;
import app.util.LoadingDialog;
import app.util.LogUtil;
import app.util.PrefsUtil;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.c.sdk.R;
import com.sdk.api.SDKApi;
import com.sdk.listener.ChangeAccountListener;
import com.sdk.listener.LoginListener;

import java.util.List;
import java.util.Map;

public class PopIntegratedInterfaceActivity extends Activity {

    /**
     * These fields are static, so values set before the activity exists reach its click handlers.
     * They stay set until replaced.
     */
    private static LoginListener loginListener;
    private static ChangeAccountListener changeAccountListener;

    /**
     * Reports onTip(false, 0) when there are no articles or none are unread, and onTip(true,
     * count) otherwise. Every article map needs an "id" entry, because its toString is called
     * directly.
     */
    public static void updateTipState(Context context) {
        String faqArticles = PrefsUtil.getString(context, "faq_cumstomer_service_articles");
        List<Map<String,Object>> list = LogUtil.parseList(faqArticles);
        LogUtil.showLog("PopIntegratedInterfaceActivity-isNotRedNum:" + faqArticles);
        if (list == null || list.size() <= 0) {
            // With no listener registered, nothing is reported.
            if (PopApi.getPopListener() == null) return;
            PopApi.getPopListener().onTip(false, 0);
            return ;
        }
        String newReadList = PrefsUtil.getString(context, "newReadList");
        // With no read ids stored, every article counts as unread. For example, 3 articles give
        // onTip(true, 3).
        if ("".equals(newReadList)){
            LogUtil.showLog("PopIntegratedInterfaceActivity-isNotRedNum-list2");
            if (PopApi.getPopListener() != null) PopApi.getPopListener().onTip(true, list.size());
        }else{
            String[] readList = newReadList.split(",");
            int readCount = 0;
            // Each match between an article id and a read-list entry adds one, so a read id listed
            // twice counts twice. Example: ids 1,2,3 with read list "1,3" gives readCount 2 and
            // unreadCount 1.
            for (int j = 0; j < list.size(); j++) {
                for (int k = 0; k < readList.length; k++) {
                    if (list.get(j).get("id").toString().equals(readList[k])) readCount++;
                }
            }
            int unreadCount = list.size() - readCount;
            LogUtil.showLog("PopIntegratedInterfaceActivity-isNotRedNum:" + unreadCount);
            if (unreadCount != 0) {
                if (PopApi.getPopListener() != null) PopApi.getPopListener().onTip(true, unreadCount);
            }else{
                if (PopApi.getPopListener() == null) return;
                PopApi.getPopListener().onTip(false, 0);
            }
        }
    }

    public static void setLoginListener(LoginListener loginListener){
        PopIntegratedInterfaceActivity.loginListener = loginListener;
    }

    /**
     * Passing null for changeAccountListener makes the switch button fall back to sdkLogin with
     * loginListener.
     */
    public static void setListeners(LoginListener loginListener, ChangeAccountListener changeAccountListener){
        PopIntegratedInterfaceActivity.loginListener = loginListener;
        PopIntegratedInterfaceActivity.changeAccountListener = changeAccountListener;
    }

    /**
     * 判断是否有新文章
     */
    private boolean hasNewArticles() {
        String articles = PrefsUtil.getString(PopIntegratedInterfaceActivity.this, "faq_cumstomer_service_articles");
        List<Map<String, Object>> list = LogUtil.parseList(articles);
        LogUtil.showLog("PopIntegratedInterfaceActivity-isNotRedNum:" + articles);
        StringBuffer stringBuffer = new StringBuffer();
        boolean hasNew = false;
        // With no articles nothing is unread, as in updateTipState.
        if (list == null || list.size() <= 0) {
            hasNew = false;
        } else {
            // Builds the ids with a leading comma before each one, so ids 1, 2, 3 give ",1,2,3".
            // The whole string is compared with newReadList, so articles count as new unless the
            // stored read list matches exactly, in order and with the leading comma.
            for (int j = 0; j < list.size(); j++) {
                stringBuffer.append("," + list.get(j).get("id").toString());
            }
            String readIds = PrefsUtil.getString(PopIntegratedInterfaceActivity.this, "newReadList");
            if (LogUtil.isEmpty(stringBuffer.toString())) {
                hasNew = true;
            } else {
                if (stringBuffer.toString().equals(readIds)) {
                    hasNew = false;
                } else {
                    hasNew = true;
                }
            }
        }
        return hasNew;
    }

    @Override
    public void onBackPressed() {
        // Back acts like the close button: it resets the throttle, refreshes the tip and finishes.
        ClickThrottle.reset();
        PopIntegratedInterfaceActivity.updateTipState(this);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ClickThrottle.reset();
        Window window=getWindow();
        // Without a window the screen cannot be shown, so it refreshes the tip and closes at once.
        if (window == null) {
            PopIntegratedInterfaceActivity.updateTipState(this);
            finish();
            return;
        }
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        LogUtil.showLog("PopIntegratedInterfaceActivity-vip:" + PrefsUtil.getInt(PopIntegratedInterfaceActivity.this, "roleVIP"));
        Button popSdkIntegratedInterfaceNew;
        ImageView popSdkIntegratedInterfaceImageView;
        // A roleVIP of 1 or more selects layout 5, which adds the discounts button and uses its
        // own news icons. Lower values, including a missing key, select layout 4.
        if (PrefsUtil.getInt(PopIntegratedInterfaceActivity.this, "roleVIP") >= 1) {
            setContentView(R.layout.pop_sdk_integrated_interface_5);

            Button popSdkIntegratedInterfaceDiscounts = findViewById(R.id.pop_sdk_integrated_interface_discounts);
            popSdkIntegratedInterfaceDiscounts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.showLog("PopIntegratedInterfaceActivity-popSdkIntegratedInterfaceDiscounts:" + PrefsUtil.getString(PopIntegratedInterfaceActivity.this, "newpopcountryen"));
                    // Rapid repeat clicks return before the loading dialog appears or any channel
                    // request starts.
                    if (ClickThrottle.isRapidClick()) return;
                    LoadingDialog.show(PopIntegratedInterfaceActivity.this);
                    String countryEn = PrefsUtil.getString(PopIntegratedInterfaceActivity.this, "newpopcountryen");
                    // An empty newpopcountryen makes popcountry the country argument; otherwise
                    // newcountry is used. "-1" is passed as the last argument either way.
                    if ("".equals(countryEn)){
                        PopApi.getInstance().loadOtherPayChannels(PopIntegratedInterfaceActivity.this, PrefsUtil.getString(PopIntegratedInterfaceActivity.this, "popcountry"), "-1");
                    }else{
                        PopApi.getInstance().loadOtherPayChannels(PopIntegratedInterfaceActivity.this, PrefsUtil.getString(PopIntegratedInterfaceActivity.this, "newcountry"), "-1");
                    }
                }
            });
            popSdkIntegratedInterfaceNew = (Button) findViewById(R.id.pop_sdk_integrated_interface_new);
            popSdkIntegratedInterfaceImageView = (ImageView) findViewById(R.id.pop_sdk_integrated_interface_new_imageview);
            // The red icon appears when hasNewArticles finds the read list differs from the
            // current ids.
            popSdkIntegratedInterfaceImageView.setBackgroundResource(hasNewArticles()?R.drawable.btn_news_red:R.drawable.btn_news);
        } else {
            setContentView(R.layout.pop_sdk_integrated_interface_4);
            popSdkIntegratedInterfaceNew = (Button) findViewById(R.id.pop_sdk_integrated_interface_new);
            popSdkIntegratedInterfaceImageView = (ImageView) findViewById(R.id.pop_sdk_integrated_interface_new_imageview);
            popSdkIntegratedInterfaceImageView.setBackgroundResource(hasNewArticles()?R.drawable.btn_news_4_red:R.drawable.btn_news_4);
        }

        popSdkIntegratedInterfaceNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.showLog("PopIntegratedInterfaceActivity-popSdkIntegratedInterfaceNew");
                // Each social button opens the SDK social screen with its own index (5 here, 2 for
                // service, 1 for Facebook) and then closes the hub.
                SDKApi.sdkOpenSDKSocail(PopIntegratedInterfaceActivity.this, 5);
                ClickThrottle.reset();
                finish();
            }
        });

        Button popSdkIntegratedInterfaceService = (Button) findViewById(R.id.pop_sdk_integrated_interface_service);
        popSdkIntegratedInterfaceService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.showLog("PopIntegratedInterfaceActivity-popSdkIntegratedInterfaceService");
                SDKApi.sdkOpenSDKSocail(PopIntegratedInterfaceActivity.this, 2);
                ClickThrottle.reset();
                finish();
            }
        });

        Button popSdkIntegratedInterfaceFacebook = (Button) findViewById(R.id.pop_sdk_integrated_interface_facebook);
        popSdkIntegratedInterfaceFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.showLog("PopIntegratedInterfaceActivity-popSdkIntegratedInterfaceFacebook");
                SDKApi.sdkOpenSDKSocail(PopIntegratedInterfaceActivity.this, 1);
                ClickThrottle.reset();
                finish();
            }
        });

        Button popSdkIntegratedInterfaceSwitchacc = findViewById(R.id.pop_sdk_integrated_interface_switchacc);
        popSdkIntegratedInterfaceSwitchacc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.showLog("PopIntegratedInterfaceActivity-popSdkIntegratedInterfaceSwitchacc-changeAccountListener:" + String.valueOf(changeAccountListener));
                // A registered account-change listener takes over the click. Otherwise the SDK
                // login flow starts with the stored login listener. The hub finishes in both
                // cases.
                if (changeAccountListener != null) {
                    changeAccountListener.onClick();
                }else{
                    SDKApi.sdkLogin(PopIntegratedInterfaceActivity.this, 1, loginListener);
                    ClickThrottle.reset();
                }
                finish();
            }
        });

        ImageButton popSdkIntegratedInterfaceClose = (ImageButton) findViewById(R.id.pop_sdk_integrated_interface_close);
        popSdkIntegratedInterfaceClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickThrottle.reset();
                // Closing refreshes the tip so the listener receives the current unread count.
                PopIntegratedInterfaceActivity.updateTipState(PopIntegratedInterfaceActivity.this);
                finish();
            }
        });
    }
}
