package com.cyledor.android.stats;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the targets (channel, app versions, ...) of each app id; EventReporter adds them to every
 * report of that app id.
 */
public class StatsClient {
    private static StatsClient instance;
    private static final Map<String, Map<String, String>> targets = new HashMap<>();

    private StatsClient() {
    }

    public static synchronized StatsClient getInstance(Context context) {
        if (instance == null) {
            instance = new StatsClient();
        }
        return instance;
    }

    public static synchronized void putTarget(String appId, String key, String value) {
        Map<String, String> appTargets = targets.get(appId);
        if (appTargets == null) {
            appTargets = new HashMap<>();
            targets.put(appId, appTargets);
        }
        appTargets.put(key, value);
    }

    /**
     * A copy of the app id's targets, or null when it has none.
     */
    static synchronized Map<String, String> getTargets(String appId) {
        Map<String, String> appTargets = targets.get(appId);
        return appTargets == null ? null : new HashMap<>(appTargets);
    }
}
