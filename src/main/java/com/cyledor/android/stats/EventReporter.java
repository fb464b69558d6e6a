// Stand-in sender: no stats server is named in the code, so each report is written to the log (android.util.Log).
package com.cyledor.android.stats;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns lifecycle, view and custom events into reports of one app id, each a JSON object logged
 * under the tag "CocoData_EventReporter". Under REALTIME a report is sent at once; under BATCH the
 * reports are held until the app id's next pause.
 */
public class EventReporter {
    /**
     * Log tag for every report and debug line, shared by all app ids.
     */
    private static final String tag = "CocoData_" + EventReporter.class.getSimpleName();

    /**
     * Shared by every app id: each init call overwrites it, so the last call's flag decides
     * whether held reports are also logged at debug level.
     */
    private static boolean debug = false;
    /**
     * Also global: true only after setReportPolicy("BATCH"), and send reads it for every app id.
     */
    private static boolean batch = false;
    /**
     * Reports waiting per app id, in the order sent. send creates a list on first use, and onPause
     * removes the whole list when it logs it.
     */
    private static final Map<String, List<Map<String, Object>>> held = new HashMap<>();
    // Start times of resumed pages and begun views, keyed by appId + "|" + name.
    private static final Map<String, Long> started = new HashMap<>();

    /**
     * Only the debug flag is kept; appId and context serve only the debug log line.
     */
    public static synchronized void init(String appId, Context context, boolean debug) {
        EventReporter.debug = debug;
        if (debug) {
            Log.d(tag, "init " + appId);
        }
    }

    public static synchronized void setReportPolicy(String policyName) {
        // Exact, case-sensitive match: "batch", null or any other name selects sending at once.
        // Reports already held stay held until their app id's next pause.
        batch = "BATCH".equals(policyName);
    }

    public static synchronized void onResume(String appId, Context context) {
        String page = context.getClass().getName();
        // A second resume of the same page before its pause overwrites the start, so the duration
        // counts from the latest resume.
        started.put(appId + "|" + page, System.currentTimeMillis());
        Map<String, Object> report = build(appId, "resume");
        report.put("page", page);
        send(appId, report);
    }

    public static synchronized void onPause(String appId, Context context) {
        String page = context.getClass().getName();
        Map<String, Object> report = build(appId, "pause");
        report.put("page", page);
        // remove takes the start out, so a pause without a resume carries no duration. Resumed at
        // 1000 and paused at 4500 gives a duration of 3500.
        putDuration(report, started.remove(appId + "|" + page));
        send(appId, report);
        // The pause report went through send first, so under BATCH it is already in this list and
        // is logged last, after the reports held before it.
        List<Map<String, Object>> reports = held.remove(appId);
        if (reports != null) {
            for (Map<String, Object> r : reports) {
                Log.i(tag, new JSONObject(r).toString());
            }
        }
    }

    public static synchronized void onViewBegin(String appId, String viewName) {
        // Records the start only; nothing is reported until onViewEnd is called for the same app
        // id and view name.
        started.put(appId + "|" + viewName, System.currentTimeMillis());
    }

    public static synchronized void onViewEnd(String appId, String viewName) {
        Map<String, Object> report = build(appId, "view");
        report.put("view", viewName);
        putDuration(report, started.remove(appId + "|" + viewName));
        send(appId, report);
    }

    /**
     * The shorter overloads pass null for what they lack and rely on the five-argument version for
     * locking.
     */
    public static void onEvent(String appId, Context context, String eventId) {
        onEvent(appId, context, eventId, null, null);
    }

    public static void onEvent(String appId, Context context, String eventId, String label) {
        onEvent(appId, context, eventId, label, null);
    }

    public static void onEvent(String appId, Context context, String eventId, HashMap<String, String> attributes) {
        onEvent(appId, context, eventId, null, attributes);
    }

    public static synchronized void onEvent(String appId, Context context, String eventId, String label, HashMap<String, String> attributes) {
        Map<String, Object> report = build(appId, "event");
        report.put("event", eventId);
        if (label != null) {
            report.put("label", label);
        }
        if (attributes != null) {
            // Copied, so changes the caller later makes to its own map do not reach a held report.
            report.put("attributes", new HashMap<>(attributes));
        }
        send(appId, report);
    }

    private static Map<String, Object> build(String appId, String type) {
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("appId", appId);
        report.put("type", type);
        report.put("time", System.currentTimeMillis());
        // getTargets returns a copy, so targets set after this call do not change this report. An
        // app id with no targets gets no "targets" key.
        Map<String, String> targets = StatsClient.getTargets(appId);
        if (targets != null) {
            report.put("targets", targets);
        }
        return report;
    }

    private static void putDuration(Map<String, Object> report, Long start) {
        if (start != null) {
            report.put("duration", System.currentTimeMillis() - start);
        }
    }

    private static void send(String appId, Map<String, Object> report) {
        if (!batch) {
            Log.i(tag, new JSONObject(report).toString());
            return;
        }
        List<Map<String, Object>> reports = held.get(appId);
        if (reports == null) {
            reports = new ArrayList<>();
            held.put(appId, reports);
        }
        reports.add(report);
        if (debug) {
            Log.d(tag, "held " + new JSONObject(report));
        }
    }
}
