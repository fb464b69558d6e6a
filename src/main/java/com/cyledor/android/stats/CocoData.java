/*
 * Static entry point that keeps one app id, set by initWithAppId, and passes it with every
 * lifecycle, view and event call to EventReporter. Call initWithAppId first: until then the
 * resume, pause and view calls do nothing, because they check that the stored id is present. The
 * overloads of initWithAppId and onEvent all call the fullest version, filling the missing
 * arguments with null or false.
 */
package com.cyledor.android.stats;

import android.content.Context;

import java.util.HashMap;

public class CocoData {
    private static final String tag = "CocoData_" + CocoData.class.getSimpleName();

    /**
     * Stays null until initWithAppId runs, which is how the lifecycle and view methods know setup
     * has not happened.
     */
    private static String appId = null;
    public static boolean DEBUG = false;
    public static String CKBuiltInEventIDLogin = "coco_login";
    public static String CKBuiltInEventIDRegister = "coco_register";
    public static String CKBuiltInEventIDGuide = "coco_guide";
    public static String CKBuiltInEventIDPay = "coco_pay";
    public static String CKBuiltInEventIDCustom = "coco_custom";

    public enum ReportPolicy {REALTIME, BATCH}

    public static void initWithAppId(Context context, String appId) {
        // The shorter overloads pass null for policy and channel, so neither is applied.
        initWithAppId(context, appId, null, null, false);
    }

    public static void initWithAppId(Context context, String appId, ReportPolicy policy) {
        initWithAppId(context, appId, policy, null, false);
    }

    public static void initWithAppId(Context context, String appId, ReportPolicy policy, boolean debug) {
        initWithAppId(context, appId, policy, null, debug);
    }

    public static void initWithAppId(Context context, String appId, ReportPolicy policy, String channel, boolean debug) {
        CocoData.appId = appId;
        // Only creates the StatsClient instance; the return value is not kept here.
        StatsClient.getInstance(context);
        EventReporter.init(appId, context, debug);
        // The enum name is passed as text, so BATCH becomes "BATCH"; a null policy leaves the
        // reporting policy as it is.
        if (policy != null)
            EventReporter.setReportPolicy(policy.name());
        if (channel != null) {
            // The channel is stored as a target under the literal key "channel" for the stored app
            // id.
            StatsClient.putTarget(CocoData.appId, "channel", channel);
        }
    }

    public static void onResume(Context context) {
        // Skipped silently before initWithAppId, so early calls are dropped rather than sent with
        // a null id.
        if (appId != null) {
            EventReporter.onResume(appId, context);
        }
    }

    public static void onPause(Context context) {
        if (appId != null) {
            EventReporter.onPause(appId, context);
        }
    }

    public static void onViewBegin(String viewName) {
        if (appId != null) {
            EventReporter.onViewBegin(appId, viewName);
        }
    }

    public static void onViewEnd(String viewName) {
        if (appId != null) {
            EventReporter.onViewEnd(appId, viewName);
        }
    }

    public static void onEvent(Context context, String eventId) {
        EventReporter.onEvent(appId, context, eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        EventReporter.onEvent(appId, context, eventId, label);
    }

    public static void onEvent(Context context, String eventId, HashMap<String, String> attributes) {
        EventReporter.onEvent(appId, context, eventId, attributes);
    }

    public static void onEvent(Context context, String eventId, String label, HashMap<String, String> attributes) {
        EventReporter.onEvent(appId, context, eventId, label, attributes);
    }

    public static void onDestroy() {
    }
}
