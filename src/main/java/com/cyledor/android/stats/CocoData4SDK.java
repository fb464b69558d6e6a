/*
 * Variant of the static entry point in which every call passes its own app id, so one process can
 * report for several ids. initWithAppId keeps the StatsClient instance in a static field, and
 * addTarget writes targets through it, so addTarget must come after initWithAppId. Event and
 * lifecycle calls go straight to EventReporter with the id they are given.
 */
package com.cyledor.android.stats;

import android.content.Context;

import java.util.HashMap;

public class CocoData4SDK {
    private static final String tag = "CocoData_SDK_" + CocoData4SDK.class.getSimpleName();

    /**
     * Set only by initWithAppId; addTarget uses it directly and would throw NullPointerException
     * before then.
     */
    private static StatsClient stats;

    public enum ReportPolicy {REALTIME, BATCH}

    public static void initWithAppId(Context context, String appId) {
        initWithAppId(context, appId, null, null, false);
    }

    public static void initWithAppId(Context context, String appId, ReportPolicy policy) {
        initWithAppId(context, appId, policy, null, false);
    }

    public static void initWithAppId(Context context, String appId, ReportPolicy policy, boolean debug) {
        initWithAppId(context, appId, policy, null, debug);
    }

    public static void initWithAppId(Context context, String appId, ReportPolicy policy, String channel, boolean debug) {
        // Keeps the instance so that later addTarget calls can reach it.
        CocoData4SDK.stats = StatsClient.getInstance(context);
        EventReporter.init(appId, context, debug);
        if (policy != null)
            EventReporter.setReportPolicy(policy.name());
        if (channel != null) {
            // The key comes from the enum name, so it matches what addTarget sends for channel.
            CocoData4SDK.stats.putTarget(appId, TargetKeys.channel.name(), channel);
        }
    }

    /**
     * 设置目标信息，appVersion 以 "appVersions" 为键上报
     *
     * @param appId    应用id
     * @param key      目标键
     * @param value    目标值
     */
    public static void addTarget(String appId, TargetKeys key, String value) {
        // If any argument is null, the call does nothing and raises no error.
        if (appId != null && key != null && value != null) {
            String keyStr = key.name();
            // Only appVersion is renamed: appVersion is sent as "appVersions", while channel and
            // appIdentifier keep their enum names.
            if (key.name().equals(TargetKeys.appVersion.name())) {
                keyStr += "s";
            }
            stats.putTarget(appId, keyStr, value);
        }
    }

    public enum TargetKeys {
        channel, appIdentifier, appVersion
    }

    public static void onResume(String appId, Context context) {
        EventReporter.onResume(appId, context);
    }

    public static void onPause(String appId, Context context) {
        EventReporter.onPause(appId, context);
    }

    public static void onViewBegin(String appId, String viewName) {
        EventReporter.onViewBegin(appId, viewName);
    }

    public static void onViewEnd(String appId, String viewName) {
        EventReporter.onViewEnd(appId, viewName);
    }

    public static void onEvent(String appId, Context context, String eventId) {
        EventReporter.onEvent(appId, context, eventId);
    }

    public static void onEvent(String appId, Context context, String eventId, String label) {
        EventReporter.onEvent(appId, context, eventId, label);
    }

    public static void onEvent(String appId, Context context, String eventId, HashMap<String, String> attributes) {
        EventReporter.onEvent(appId, context, eventId, attributes);
    }

    public static void onEvent(String appId, Context context, String eventId, String label, HashMap<String, String> attributes) {
        EventReporter.onEvent(appId, context, eventId, label, attributes);
    }

    public static void onDestroy() {
    }
}
