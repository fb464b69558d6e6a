/*
 * Robolectric tests of statistics reporting that read reports back from the log: sent() parses
 * each INFO entry under the CocoData_EventReporter tag as a JSON report and then drains the log.
 * The tests check that screen resume and pause, view spans and custom events are reported under
 * the app's id in call order. They also check that a batch policy holds reports back until the
 * pause, and that nothing is reported while CocoData has no appId. After each test the policy is
 * set back to realtime, so a batch policy cannot leak into later tests.
 */
package com.cyledor.android.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.soltarix.master.TestSupport;
import com.soltarix.master.person.AboutUsActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CocoDataTest {

    /** The reports EventReporter has sent (logged) since the last call. */
    private static List<JSONObject> sent() throws Exception {
        List<JSONObject> reports = new ArrayList<>();
        // Only INFO entries count as reports, and other levels under the same tag are skipped;
        // each message must be a JSON object, or new JSONObject throws and the test fails.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CocoData_EventReporter")) {
            if (item.type == Log.INFO) {
                reports.add(new JSONObject(item.msg));
            }
        }
        // Clearing means the next call returns only newer reports, which lets a test collect them
        // in stages.
        ShadowLog.clear();
        return reports;
    }

    @Before
    public void clearLog() {
        // ShadowLog is static, so entries left by an earlier test would otherwise appear in the
        // first sent().
        ShadowLog.clear();
    }

    @After
    public void realtimeAgain() {
        EventReporter.setReportPolicy(CocoData.ReportPolicy.REALTIME.name());
    }

    @Test
    public void screensViewsAndEventsAreReportedForTheAppsId() throws Exception {
        // setup() runs the activity through create, start and resume, which yields the first
        // report, of type resume.
        ActivityController<AboutUsActivity> screen = Robolectric.buildActivity(AboutUsActivity.class).setup();
        CocoData.onViewBegin("活动页");
        // Runs between the begin and end of the view, whose report must then show a duration of at
        // least 1000 ms.
        TestSupport.settle();
        CocoData.onViewEnd("活动页");
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("game", "星海远征");
        CocoData.onEvent(screen.get(), CocoData.CKBuiltInEventIDCustom, "分享", attributes);
        List<JSONObject> reports = sent();
        // Three reports so far: the resume from setup, the view and the event; the pause report
        // only comes after screen.pause(), making four in all.
        assertEquals(3, reports.size());
        screen.pause();
        reports.addAll(sent());
        for (JSONObject report : reports) {
            assertEquals("soltarix-master", report.getString("appId"));
        }
        assertEquals("resume", reports.get(0).getString("type"));
        assertEquals(AboutUsActivity.class.getName(), reports.get(0).getString("page"));
        assertEquals("活动页", reports.get(1).getString("view"));
        assertTrue(reports.get(1).getLong("duration") >= 1000);
        assertEquals("分享", reports.get(2).getString("label"));
        assertEquals("星海远征", reports.get(2).getJSONObject("attributes").getString("game"));
        assertEquals("pause", reports.get(3).getString("type"));
    }

    @Test
    public void batchReportsWaitForThePauseAndCarryTheTargets() throws Exception {
        ActivityController<AboutUsActivity> screen = Robolectric.buildActivity(AboutUsActivity.class).setup();
        // Batch policy with channel "store"; the report read below returns the channel as
        // targets.channel.
        CocoData4SDK.initWithAppId(screen.get(), "sdk-app", CocoData4SDK.ReportPolicy.BATCH, "store", false);
        CocoData4SDK.addTarget("sdk-app", CocoData4SDK.TargetKeys.appVersion, "2.0");
        // Drains whatever init and addTarget logged, so only reports from this point on are
        // counted.
        sent();
        CocoData4SDK.onResume("sdk-app", screen.get());
        CocoData4SDK.onEvent("sdk-app", screen.get(), CocoData.CKBuiltInEventIDLogin);
        // Under BATCH the resume and the login event are held back, so nothing has been logged
        // yet.
        assertTrue(sent().isEmpty());

        CocoData4SDK.onPause("sdk-app", screen.get());
        List<JSONObject> reports = sent();
        // The pause flushes three reports at once; the second one carries the targets, with the
        // appVersion target under the key appVersions.
        assertEquals(3, reports.size());
        JSONObject targets = reports.get(1).getJSONObject("targets");
        assertEquals("store", targets.getString("channel"));
        assertEquals("2.0", targets.getString("appVersions"));
    }

    @Test
    public void beforeInitScreensAndViewsReportNothing() throws Exception {
        // appId is a private static field, so it is read and cleared through reflection; the
        // finally block restores it so later tests still report.
        Field appId = CocoData.class.getDeclaredField("appId");
        appId.setAccessible(true);
        Object was = appId.get(null);
        appId.set(null, null);
        try {
            ActivityController<AboutUsActivity> screen = Robolectric.buildActivity(AboutUsActivity.class).setup();
            CocoData.onViewBegin("活动页");
            CocoData.onViewEnd("活动页");
            // Even the resume from setup and this pause must produce no report while appId is
            // null.
            screen.pause();
            assertTrue(sent().isEmpty());
        } finally {
            appId.set(null, was);
        }
    }
}
