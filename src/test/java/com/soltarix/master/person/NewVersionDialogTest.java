/*
 * Tests the version check made at launch against the stub server, and the person tab's version
 * row. With an older installed version a dialog opens, the preferences mark the app as old and the
 * tip reads as new; dismissing it and tapping the row brings it back, and OK opens the download
 * address. With an equal version code no dialog opens, the download address is still stored, the
 * tip reads as current, and tapping the row only shows a toast.
 */
package com.soltarix.master.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.soltarix.master.MainActivity;
import com.soltarix.master.R;
import com.soltarix.master.TestSupport;
import com.soltarix.master.stub.StubServer;
import com.soltarix.master.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check at launch (stubs/data/version.json offers version 2) and the person tab's row. */
@RunWith(RobolectricTestRunner.class)
public class NewVersionDialogTest {

    /**
     * The download address the version file offers, checked in both tests.
     */
    private static final String DOWNLOAD = "http://www.game-portal.example/download/master-2.0.apk";

    private static MainActivity launchAndOpenPersonTab() throws Exception {
        // The stub server starts before the activity, since the version check runs at launch.
        StubServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taking the guide off the queue leaves the later nextStarted call to return the download
        // intent.
        TestSupport.nextStarted(); // the first launch's guide
        TestSupport.settle();
        main.findViewById(R.id.tab_person_container).performClick();
        TestSupport.settle();
        return main;
    }

    private static String tip(MainActivity main) {
        return ((TextView) main.findViewById(R.id.text_view_new_version_tip)).getText().toString();
    }

    @Test
    public void aNewerVersionShowsTheDialogWhoseOkOpensTheDownload() throws Exception {
        MainActivity main = launchAndOpenPersonTab();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("版本更新", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("2.0 版本\n新增视频频道\n修复若干问题",
                ((TextView) dialog.findViewById(R.id.hints)).getText().toString());
        assertTrue(PreferencesUtil.getIsOldByPreferences());
        assertEquals("有新版本", tip(main));

        // The negative button closes the first dialog; tapping the version row must open a new
        // one.
        dialog.findViewById(R.id.dialog_btn_negative).performClick();
        main.findViewById(R.id.person_center_new_version).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_btn_positive).performClick();
        Intent download = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(DOWNLOAD, download.getDataString());
        // OK also dismisses the dialog after starting the download.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theSameVersionIsCurrent() throws Exception {
        // Sets the installed version code to 2 before launch, so the version check at startup
        // finds nothing newer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
        MainActivity main = launchAndOpenPersonTab();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(PreferencesUtil.getIsOldByPreferences());
        // The download address is stored even when no update is offered.
        assertEquals(DOWNLOAD, PreferencesUtil.getDownloadUrlByPreferences());
        assertEquals("已是最新版本", tip(main));

        main.findViewById(R.id.person_center_new_version).performClick();
        // The row's tap runs the check again; settling lets the "current version" toast appear.
        TestSupport.settle();
        assertEquals("当前为最新版本！", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.message)).getText().toString());
    }
}
