/*
 * Static helpers for signing in and out. Login runs in steps: doLogin fetches a token on a new
 * thread, the caller stores it, and getUserInfo fetches the profile with it. getUserInfo then
 * marks the user signed in and hands off to pushToAvos, which logs the user into the AVOS cloud
 * backend and reports to the OnLoginListener. dologinOut resets all stored sign-in state and runs
 * both on a user's logout and when the backend rejects a login. The two dialog helpers open a
 * one-item bottom menu that starts login or logout.
 */
package com.soltarix.master.person;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.soltarix.master.AppConfig;
import com.soltarix.master.net.HttpUtils;
import com.soltarix.master.net.entity.OauthHttpEntity;
import com.soltarix.master.net.http.HttpPostRequest;
import com.soltarix.master.net.http.SimpleHttpCallback;
import com.soltarix.master.person.model.UserInfo;
import com.soltarix.master.utils.CookieSP;
import com.soltarix.master.utils.LogUtils;
import com.soltarix.master.utils.PreferencesUtil;
import com.soltarix.master.utils.StringUtils;
import com.soltarix.master.view.BottomViewDialog;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {
    public interface OnLogoutListener{
        public void onLogoutSuccess();
    }
    public static void showlogoutDialog(Context c,OnLogoutListener listen){
        final BottomViewDialog dialog=new BottomViewDialog(c);
        String[] textArray={"注销"};
        // Menu rows are matched by index: one text and one listener per row.
        View.OnClickListener[] listenArray={
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                        // State is cleared before the listener is told, so the listener already
                        // sees the user signed out.
                        LoginUtil.dologinOut(c);
                        listen.onLogoutSuccess();
                    }
                }
        };
        // A null title means the logout menu has no heading.
        dialog.showDialog(textArray,listenArray,null);
    }

    public static void showLoginDialog(Context c,LoginActivity.OnLoginListener listener,String tittle) {
        final BottomViewDialog dialog=new BottomViewDialog(c);
        String[] textArray={"登录"};
        View.OnClickListener[] listenArray={
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                        // LoginActivity keeps the listener and later tells it how the login ended.
                        LoginActivity.startLoginActivity(c,listener);
                    }
                }
        };
        dialog.showDialog(textArray,listenArray,tittle);
    }


    public static void dologinOut(Context context){
        // Each stored part of the session is reset: cookies, the signed-in flag, expiry set to 0,
        // empty token and user name, the backend user and the cached IDs.
        CookieSP.logoutCookies(context);
        PreferencesUtil.setIsLoginedToPreferences(false);
        PreferencesUtil.setExpires_InToPreferences(0L);
        PreferencesUtil.setAccess_TokenToPreferences("");
        PreferencesUtil.setUserNameToPreferences("");
        AVUser.logOut();
        AppConfig.getCacheId().clear();

    }

    public static void doLogin(final Context context,final String userName,final String password,
                             final SimpleHttpCallback callback){
        // The request runs on a new thread, and the caller gets its answer only through callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getToken(context, userName, password, callback);
            }
        }).start();
    }
    public static String createLoginUrl(String token){
        String url="https://passport.example/resource/userinfo?access_token=%1s";
        // replace swaps the literal %1s placeholder, so a token "abc" ends the URL with
        // access_token=abc.
        url=url.replace("%1s", token);
        return url;
    }
    public static String createLoginWebViewUrl(String token){
        String url="https://passport.example/resource/synlogin?access_token=%1s";
        url = url.replace("%1s", token);
        return url;
    }
    /**
     * 请求登录，获取Access Token，结果交给 callback
     */
    public static String getToken(Context context, String userName, String password, SimpleHttpCallback callback) {
        OauthHttpEntity oauthHttpEntity = new OauthHttpEntity(userName, password);
        HttpPostRequest.request(oauthHttpEntity, callback);
        // Always null; the reply reaches the caller only through callback.
        return null;
    }
    public static UserInfo getUserInfo(Context context,String loginUrl,LoginActivity.OnLoginListener slistener) {
        UserInfo info = new UserInfo();
        // The reply body comes back as a string; null is treated as a failed fetch.
        String result=HttpUtils.httpDoGet(context, loginUrl);
        if(result!=null){
             LogUtils.e("result", result.toString());
            try {
                JSONObject js = new JSONObject(result);
                // email and id are optional, but username and avatar must be present; a missing
                // one throws, and result is set to null so the method fails. For
                // {"username":"a","avatar":"b"}, info gets nickname a and avatar b, with no email
                // or id.
                if(js.has("email")){
                    info.setEmail(js.getString("email"));
                }
                if(js.has("id")){
                    info.setId(js.getString("id"));
                }
                info.setNickname(js.getString("username"));
                info.setAvatar(js.getString("avatar"));
                PreferencesUtil.setUserNameToPreferences(info.getNickname());
            } catch (JSONException e) {
                e.printStackTrace();
                result = null;
            }
        }
        // Without the user's info the sign-in fails: null, and nothing is marked signed in.
        if(result==null){
            return null;
        }
        // Only now is the user marked signed in; pushToAvos can still undo this if the backend
        // refuses.
        CookieSP.loginCookies(context);
        PreferencesUtil.setIsLoginedToPreferences(true);
        pushToAvos(context,info,slistener);
        return info;
    }
    public static void doAvosUserSave(final UserInfo info){
        final AVUser user = AVUser.getCurrentUser();
        if(user!=null){
            // Email and avatar are filled only when the backend user lacks them, so values already
            // set there are kept; the nickname is always overwritten.
            if(StringUtils.isEmpty(user.getEmail())) {
                user.setEmail(info.getEmail());
            }
            if(StringUtils.isEmpty(user.getString("avatar"))) {
                user.put("avatar", info.getAvatar());
            }
            user.put("nickname",info.getNickname());
        }
        // save() blocks, so it runs on its own thread; a failure is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(user!=null){
                        user.save();
                    }
                } catch (AVException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static String getStringFromLong(Long l){
        // Turns milliseconds since the epoch into month/day/year time text in the default time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat( "MM/dd/yyyy HH:mm:ss" );
        Date dt = new java.sql.Date(l);
        return sdf.format(dt);
    }
    private static void pushToAvos(final Context context, final UserInfo info, final LoginActivity.OnLoginListener slistener){
        // The stored expires value is treated as seconds and scaled, so 3600 becomes 3600000 ms
        // before formatting. The token and expiry are read from preferences, so they must have
        // been stored first.
        AVUser.AVThirdPartyUserAuth userAuth=new AVUser.AVThirdPartyUserAuth(PreferencesUtil.getAccess_TokenByPreferences(),
                getStringFromLong(PreferencesUtil.getExpires_InByPreferences()*1000L),"weibo",info.getId());
        // The user ID is stored before the backend answers.
        PreferencesUtil.setIDToPreferences(info.getId());
        AVUser.loginWithAuthData(userAuth, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser avUser, AVException e) {
                if(e!=null){
                    // the backend refused the user: the sign-in is undone and fails
                    dologinOut(context);
                    if(slistener!=null) {
                        slistener.onLoginFalure(e.getMessage());
                    }
                    return;
                }
                LogUtils.e("登录成功","登录成功");
                // On success the profile save is started before the listener hears of the login.
                doAvosUserSave(info);
                if(slistener!=null) {
                    slistener.onLoginSuccess();
                }
            }
        });
    }
    /**
     * Loads url in a throwaway WebView that is never attached to the screen. context must be a
     * LoginActivity, because the WebView is built on that activity's UI thread.
     */
    public static void webViewRequest(final Context context,final String url) {
        ((LoginActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = new WebView(context);
                webView.loadUrl(url);
            }
        });
    }
}
