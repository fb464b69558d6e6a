/*
 * Drives the person tab of MainActivity under Robolectric. openPersonTab starts StubServer, builds
 * the activity, pops the first launch's guide intent and switches to the tab. Each test then
 * clicks rows or header controls and checks the labels, face drawable, preferences, AVUser state,
 * cookies or started intents that result. signIn and changeAvatar walk multi-screen flows and read
 * views through main, so both must run after openPersonTab.
 */
package com.soltarix.master.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.webkit.CookieManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.soltarix.master.MainActivity;
import com.soltarix.master.R;
import com.soltarix.master.TestSupport;
import com.soltarix.master.news.data.ChannelDBManager;
import com.soltarix.master.news.model.Article;
import com.soltarix.master.stub.StubServer;
import com.soltarix.master.utils.PreferencesUtil;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PersonFragmentTest {

    /**
     * Set by openPersonTab; text, faceRes and changeAvatar all read views from it.
     */
    private MainActivity main;

    private void openPersonTab() throws Exception {
        StubServer.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.nextStarted(); // the first launch's guide
        main.findViewById(R.id.tab_person_container).performClick();
        TestSupport.settle();
    }

    /**
     * The caller must already have clicked something that opens LoginActivity, because this takes
     * the next started intent as the login screen. It fills both fields, submits, and settles
     * until the tab's login button shows the signed-in label; it passes only if the login screen
     * has finished itself.
     */
    private void signIn(String user, String password) {
        LoginActivity login = TestSupport.open(LoginActivity.class, TestSupport.nextStarted());
        ((TextView) login.findViewById(R.id.editTextUserName)).setText(user);
        ((TextView) login.findViewById(R.id.editTextPassWord)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        // Bounded at 20 rounds so a login that never completes ends in the isFinishing assertion
        // instead of looping forever.
        for (int i = 0; i < 20 && !text(R.id.button_login).equals("注  销"); i++) {
            TestSupport.settle(); // the first HTTP requests of a run can take longer
        }
        assertTrue(login.isFinishing());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a button on the most recently shown dialog, which is the action sheet the last click
     * opened, then settles so the click's effect is complete before the caller asserts.
     */
    private static void tapSheet(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        TestSupport.settle();
    }

    /**
     * Resource id the face drawable was created from; for a picture loaded at runtime it is not
     * person_center_image_face, which is how the tests tell a user's face from the default one.
     */
    private int faceRes() {
        return shadowOf(((ImageView) main.findViewById(R.id.image_face)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void signedOutHeaderAndPushSwitch() throws Exception {
        openPersonTab();
        assertEquals("玩家札记", text(R.id.text_nickname));
        assertEquals("登  录", text(R.id.button_login));
        assertEquals(R.drawable.person_center_image_face, faceRes());
        // Push starts switched on, so this single click turns it off, and the preference reflects
        // that without a settle.
        assertTrue(((CompoundButton) main.findViewById(R.id.save_push_msg_checkbox)).isChecked());

        main.findViewById(R.id.save_push_msg_checkbox).performClick();
        assertFalse(PreferencesUtil.getIsPushedByPreferences());
    }

    @Test
    public void signInFromTheTabShowsTheUserAndSignOutResetsIt() throws Exception {
        openPersonTab();
        // Signed out, the login button opens LoginActivity, which signIn then takes as the next
        // started intent.
        main.findViewById(R.id.button_login).performClick();
        signIn("player2", "secret2");
        assertEquals("player2", text(R.id.text_nickname));
        assertEquals("注  销", text(R.id.button_login));
        assertNotEquals(R.drawable.person_center_image_face, faceRes());
        AVUser user = AVUser.getCurrentUser();
        assertEquals("player2", user.getString("nickname"));
        assertEquals("http://www.game-portal.example/img/avatar-1002.png", user.getString("avatar"));
        // The access token kept in preferences must also be the one stored under authData.weibo on
        // the current AVUser.
        assertEquals(PreferencesUtil.getAccess_TokenByPreferences(),
                ((Map<?, ?>) ((Map<?, ?>) user.get("authData")).get("weibo")).get("access_token"));
        // After sign-in the activity host gets the login-name cookie on any path, while the bbs
        // host gets no cookie at all.
        assertTrue(CookieManager.getInstance().getCookie("https://activity.gamesite.example/any/page")
                .contains("activity_login_name=player2"));
        assertNull(CookieManager.getInstance().getCookie("http://bbs.gamesite.example/"));
        // Signed in, the gifts row opens MyPackageAvtivity with talk false; the forum row opens
        // the same screen with talk true.
        main.findViewById(R.id.person_center_package).performClick();
        Intent gifts = TestSupport.nextStarted();
        assertEquals(MyPackageAvtivity.class.getName(), gifts.getComponent().getClassName());
        assertFalse(gifts.getBooleanExtra("talk", false));

        // Signed in, the same button opens a sheet whose first button signs out. That clears the
        // login flag, token, current AVUser and cookie, and restores the default header.
        main.findViewById(R.id.button_login).performClick();
        tapSheet(R.id.button_1);
        assertFalse(PreferencesUtil.getIsLoginedByPreferences());
        assertEquals("", PreferencesUtil.getAccess_TokenByPreferences());
        assertNull(AVUser.getCurrentUser());
        assertFalse(CookieManager.getInstance().getCookie("https://bbs.gamesite.example/")
                .contains("player2"));
        assertEquals("玩家札记", text(R.id.text_nickname));
        assertEquals("登  录", text(R.id.button_login));
        assertEquals(R.drawable.person_center_image_face, faceRes());
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        openPersonTab();
        main.findViewById(R.id.person_center_talk).performClick();
        Intent forum = TestSupport.nextStarted();
        assertEquals(MyPackageAvtivity.class.getName(), forum.getComponent().getClassName());
        assertTrue(forum.getBooleanExtra("talk", false));
        main.findViewById(R.id.person_center_about).performClick();
        assertEquals(AboutUsActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        main.findViewById(R.id.person_center_package).performClick();
        // Signed out, the gifts row starts nothing and shows a sheet asking the user to sign in
        // instead.
        assertNull(TestSupport.nextStarted());
        assertEquals("需要登录才能查看我的礼包",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.top_user_text)).getText());

        // Starring article 103 in the local database gives My Save exactly one row, and clicking
        // it must start a screen carrying that article as the bean extra.
        ChannelDBManager.saveStarArticle(main, 103);
        main.findViewById(R.id.person_center_new_play).performClick();
        MySaveActivity saved = TestSupport.open(MySaveActivity.class, TestSupport.nextStarted());
        TestSupport.settle();
        ListView list = (ListView) saved.findViewById(R.id.playedgame_listview);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Article article = TestSupport.nextStarted().getParcelableExtra("bean");
        assertEquals("夏季赛程公布，八支队伍争夺冠军", article.getTitle());
    }

    /** Changes the avatar through the album; the cropper hands back a square picture of this size. */
    private String changeAvatar(int size) {
        // Needs a signed-in user. The header row opens a sheet, and its button_1 opens a second
        // sheet whose button_2 requests ACTION_PICK. The test answers with a content Uri, then
        // answers the crop request, which must target that same Uri. Afterwards the saved URL must
        // name an existing file and equal the AVUser avatar, and the face must show a bitmap of
        // the given width.
        main.findViewById(R.id.linear_person_information).performClick();
        tapSheet(R.id.button_1);
        tapSheet(R.id.button_2);
        ShadowActivity shadow = shadowOf(main);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        Bitmap cropped = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        TestSupport.settle();

        String url = PreferencesUtil.getPicUrlByPreferences();
        assertTrue(new File(Uri.parse(url).getPath()).isFile());
        assertEquals(url, AVUser.getCurrentUser().getString("avatar"));
        ImageView face = (ImageView) main.findViewById(R.id.image_face);
        assertEquals(size, ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth());
        return url;
    }

    @Test
    public void eachAvatarChangeUploadsAndShowsItsCroppedPicture() throws Exception {
        openPersonTab();
        // Signed out, the header row shows a sign-in sheet; its first button opens the login
        // screen that signIn expects next.
        main.findViewById(R.id.linear_person_information).performClick();
        assertEquals("需要登录才能更改头像和昵称",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.top_user_text)).getText());
        tapSheet(R.id.button_1);
        signIn("player1", "secret1");

        // The left call runs first, so the 250 picture is replaced by the 200 one. The URLs must
        // differ, and the width check inside the second call proves the face now shows the newer
        // picture.
        assertNotEquals(changeAvatar(250), changeAvatar(200));
    }
}
