/*
 * Checks the login screen's input checks and failure path, and its register link to a web sign-up
 * page. TestSupport.signIn fills the form and returns the LoginActivity, and toast reads the
 * message of the latest toast.
 */
package com.soltarix.master.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.webkit.WebView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.soltarix.master.R;
import com.soltarix.master.TestSupport;
import com.soltarix.master.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void anEmptyFieldSendsNothingAndAWrongPasswordFails() throws Exception {
        // An empty name is caught on the screen: a toast, and no dialog shown.
        LoginActivity login = TestSupport.signIn("", "secret1");
        assertEquals("请输入正确的用户名！", toast());
        assertNull(ShadowDialog.getLatestDialog());
        // The password field masks what is typed.
        assertTrue(((TextView) login.findViewById(R.id.editTextPassWord))
                .getTransformationMethod() instanceof PasswordTransformationMethod);

        login = TestSupport.signIn("player1", "");
        assertEquals("请输入正确的密码！", toast());
        assertNull(ShadowDialog.getLatestDialog());

        login = TestSupport.signIn("player1", "wrong");
        // The toast from the empty-password case also starts with "请输入", so the loop settles up to
        // 20 times until a new toast replaces it.
        for (int i = 0; i < 20 && toast().startsWith("请输入"); i++) {
            TestSupport.settle(); // the first HTTP request of a run can take longer
        }
        assertEquals("登录失败，请重试！", toast());
        // A failed login keeps the screen open, stores no logged-in flag and leaves no current
        // AVUser.
        assertFalse(login.isFinishing());
        assertFalse(PreferencesUtil.getIsLoginedByPreferences());
        assertNull(AVUser.getCurrentUser());
    }

    @Test
    public void theRegisterLinkOpensTheSignUpPage() throws Exception {
        LoginActivity login = TestSupport.open(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(R.id.text_regiest).performClick();
        RegeistActivity register = TestSupport.open(RegeistActivity.class, TestSupport.nextStarted());
        WebView page = (WebView) register.findViewById(R.id.webview);
        // The sign-up page is a WebView loading the register address.
        assertEquals("https://passport.example/register", shadowOf(page).getLastLoadedUrl());

        // The left button closes the sign-up page.
        register.findViewById(R.id.left_btn).performClick();
        assertTrue(register.isFinishing());
    }
}
