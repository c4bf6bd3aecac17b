// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents): logged events are written to the
// log and kept in a static list that tests read with loggedEvents().
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {

    public static class LoggedEvent {
        public final String name;
        public final Double valueToSum;
        public final Bundle parameters;

        LoggedEvent(String name, Double valueToSum, Bundle parameters) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters;
        }
    }

    private static final List<LoggedEvent> events = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /** Test hook: every event logged so far, oldest first (the live list: tests may clear it). */
    public static List<LoggedEvent> loggedEvents() {
        return events;
    }

    public void logEvent(String eventName, Bundle parameters) {
        log(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        log(eventName, valueToSum, parameters);
    }

    private static void log(String eventName, Double valueToSum, Bundle parameters) {
        Log.d("AppEventsLogger", eventName + (valueToSum != null ? " " + valueToSum : "") + (parameters != null ? " " + parameters : ""));
        // The SDK queues events and sends them to Facebook; this only logs them and keeps them in
        // a list that grows until a test clears it.
        events.add(new LoggedEvent(eventName, valueToSum, parameters));
    }
}
