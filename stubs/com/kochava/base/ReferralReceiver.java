// Stand-in for the Kochava tracker's ReferralReceiver (com.kochava.base): records the install referrer
// ("referrer" extra) of each broadcast it is handed.
package com.kochava.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ReferralReceiver extends BroadcastReceiver {
    private static final List<String> referrers = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        Log.d("ReferralReceiver", "referrer: " + referrer);
        referrers.add(referrer);
    }

    /** Test accessor: the referrers received, oldest first (the live list: tests may clear it). */
    public static List<String> receivedReferrers() {
        return referrers;
    }
}
