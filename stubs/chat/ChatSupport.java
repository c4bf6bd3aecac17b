// Stand-in for the customer-service chat library: init keeps the app's chat keys; show opens the plain
// stand-in chat screen (ChatActivity), only after init.
package chat;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class ChatSupport {
    private static String appKey;
    private static String domain;
    private static String appId;

    public static void init(Activity activity, String appKey, String domain, String appId) {
        Log.d("ChatSupport", "init domain:" + domain + " appId:" + appId);
        ChatSupport.appKey = appKey;
        ChatSupport.domain = domain;
        ChatSupport.appId = appId;
    }

    public static void show(Activity activity) {
        if (appKey == null) {
            Log.w("ChatSupport", "show before init");
            return;
        }
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("domain", domain);
        intent.putExtra("appId", appId);
        activity.startActivity(intent);
    }

    /** Test accessors: the keys given to init (null before it). */
    public static String getAppKey() {
        return appKey;
    }

    public static String getDomain() {
        return domain;
    }

    public static String getAppId() {
        return appId;
    }
}
