// Stand-in for the Kochava tracker's Tracker (com.kochava.base). It records its configuration and every event
// for tests; attribution is "" and the attribution listener is never called unless a test sets one with
// setTestAttribution.
package com.kochava.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Tracker {
    /**
     * A new id is made on every run here; the Kochava tracker keeps a device's id across launches.
     */
    private static final String DEVICE_ID = "KA" + UUID.randomUUID().toString().replace("-", "");
    private static final List<Event> events = new ArrayList<>();
    private static Configuration configuration;
    private static String attribution = "";

    public static class Configuration {
        private String appGuid;
        private int logLevel;
        private AttributionUpdateListener attributionUpdateListener;

        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Configuration setAttributionUpdateListener(AttributionUpdateListener listener) {
            this.attributionUpdateListener = listener;
            return this;
        }

        public String getAppGuid() {
            return appGuid;
        }

        public int getLogLevel() {
            return logLevel;
        }
    }

    /** An event: its type (the project's ints; 0 for a custom event), its name, and what its setters set. */
    public static class Event {
        public final int type;
        public final String eventName;
        public final Map<String, Object> data = new LinkedHashMap<>();

        public Event(int type) {
            this.type = type;
            this.eventName = null;
        }

        public Event(String eventName) {
            this.type = 0;
            this.eventName = eventName;
        }

        private Event put(String key, Object value) {
            data.put(key, value);
            return this;
        }

        public Event setName(String name) {
            return put("name", name);
        }

        public Event setUserId(String userId) {
            return put("user_id", userId);
        }

        public Event setDescription(String description) {
            return put("description", description);
        }

        public Event setPrice(double price) {
            return put("price", price);
        }

        public Event setCurrency(String currency) {
            return put("currency", currency);
        }

        public Event setOrderId(String orderId) {
            return put("order_id", orderId);
        }

        public Event setLevel(String level) {
            return put("level", level);
        }

        public Event setRegistrationMethod(String method) {
            return put("registration_method", method);
        }

        public Event setGooglePlayReceipt(String receipt, String signature) {
            put("receipt", receipt);
            return put("receipt_signature", signature);
        }

        public Event addCustom(String key, String value) {
            return put(key, value);
        }

        @Override
        public String toString() {
            return "{Event type:" + type + " name:" + eventName + " data:" + data + "}";
        }
    }

    public static void configure(Configuration config) {
        Log.d("Tracker", "configure appGuid:" + config.appGuid);
        configuration = config;
        deliverAttribution();
    }

    /**
     * Events are only logged and kept in memory here; the Kochava tracker queues them and sends
     * them to its servers.
     */
    public static void sendEvent(Event event) {
        Log.d("Tracker", "sendEvent " + event);
        events.add(event);
    }

    public static String getDeviceId() {
        return DEVICE_ID;
    }

    public static String getAttribution() {
        return attribution;
    }

    /** Test hook: the attribution JSON; the configured listener hears it on the main thread. null: none (""). */
    public static void setTestAttribution(String json) {
        attribution = json == null ? "" : json;
        deliverAttribution();
    }

    /** Test accessor: the last configuration given to configure, or null. */
    public static Configuration getConfiguration() {
        return configuration;
    }

    /** Test accessor: every event sent, oldest first (the live list: tests may clear it). */
    public static List<Event> sentEvents() {
        return events;
    }

    private static void deliverAttribution() {
        if (attribution.isEmpty() || configuration == null || configuration.attributionUpdateListener == null) {
            return;
        }
        final AttributionUpdateListener listener = configuration.attributionUpdateListener;
        final String value = attribution;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAttributionUpdated(value);
            }
        });
    }
}
