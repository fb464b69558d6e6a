/*
 * Login screen that takes a user name and password, requests a token through LoginUtil and reports
 * the outcome to a static OnLoginListener. Callers set that listener with startLoginActivity
 * before the activity starts, and onDestroy clears it. When the token reply is good, the token and
 * expiry are stored, a sync page is loaded, and LoginUtil.getUserInfo carries the flow on, calling
 * onLoginSuccess later; this screen then closes. Each failure path dismisses the progress dialog,
 * passes a message to the listener and posts message 100 so the handler shows a retry toast.
 */
package com.soltarix.master.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soltarix.master.BaseFragmentActivity;
import com.soltarix.master.R;
import com.soltarix.master.net.entity.SimpleHttpEntity;
import com.soltarix.master.net.http.SimpleHttpCallback;
import com.soltarix.master.utils.LogUtils;
import com.soltarix.master.utils.PreferencesUtil;
import com.soltarix.master.utils.StringUtils;
import com.soltarix.master.view.BaseToast;
import com.soltarix.master.view.ProgressDialog;
import com.soltarix.master.view.TopBarView;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TopBarView mTopBarView;
    private Button button_cancle,button_login;
    private TextView text_regiest;
    private EditText editTextPassWord,editTextUserName;
    private LayoutInflater mInflater;
    private View mView;
    View.OnClickListener addCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    private ProgressDialog dialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static listener means network callbacks that finish after this screen is
        // gone skip it, and a later launch does not reach an old listener.
        slistener=null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_fragment);
        initView();
    }

    private void initView() {
        // setView must run before setClick, because setClick attaches listeners to the views that
        // setView looks up.
        initTopBar();
        setView();
        setClick();
    }

    private void setView() {
        // Created here so that doLogin and both callbacks can show and dismiss it.
        dialog=new ProgressDialog(mContext,"登录中。。。");
        button_cancle= (Button) findViewById(R.id.button_cancle);
        button_login= (Button) findViewById(R.id.button_login);
        text_regiest= (TextView) findViewById(R.id.text_regiest);
        editTextPassWord= (EditText) findViewById(R.id.editTextPassWord);
        editTextUserName= (EditText) findViewById(R.id.editTextUserName);
    }

    private void setClick() {
        button_cancle.setOnClickListener(this);
        button_login.setOnClickListener(this);
        text_regiest.setOnClickListener(this);
    }

    private void initTopBar() {
        mTopBarView = this.getTopBarView();
        mTopBarView.setMode(1);
        mTopBarView.setBackButton(R.drawable.back_icon_state, addCancel);
        mTopBarView.setTitle("示例游戏登录中心");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancle:
                // Cancel tells the caller before the screen closes, so a waiting screen can react.
                if(slistener!=null) {
                    slistener.onLoginCancel();
                }
                finish();
                break;
            case R.id.button_login:
                String username=editTextUserName.getText().toString();
                String password=editTextPassWord.getText().toString();
                // An empty field stops here with a toast; break leaves the switch without calling
                // doLogin.
                if(StringUtils.isEmpty(username)){
                    BaseToast.makeText(getContext(),"请输入正确的用户名！",Toast.LENGTH_SHORT).show();
                    break;
                }
                if(StringUtils.isEmpty(password)){
                    BaseToast.makeText(getContext(),"请输入正确的密码！",Toast.LENGTH_SHORT).show();
                    break;
                }
                LogUtils.e("","username--"+username);
                doLogin(username,password);
                break;
            case R.id.text_regiest:
                // Registration opens on top of this screen, and the static listener is kept.
                startActivity(new Intent(getContext(),RegeistActivity.class));
                break;
            default:
                break;
        }
    }
    private void doLogin(final String userName,final String password){
        if(dialog!=null){
            dialog.show();
        }
        // LoginUtil.doLogin sends the request on a new thread, and the reply arrives in this
        // callback.
        LoginUtil.doLogin(getContext(), userName, password, new SimpleHttpCallback() {
            @Override
            public void onSuccess(SimpleHttpEntity entity) {
                String result=entity.result;
                LogUtils.e("result","result");
                JSONObject js;
                try {
                    js = new JSONObject(result);
                    // access_token and expires must both be in the reply; a missing key throws and
                    // falls into the catch branch below.
                    String token=js.getString("access_token");
                    // Stored before getUserInfo, because LoginUtil.pushToAvos reads the token and
                    // expiry back from preferences.
                    PreferencesUtil.setAccess_TokenToPreferences(token);
                    PreferencesUtil.setExpires_InToPreferences(js.getLong("expires"));
                    // Loads the sync URL for this token in a hidden WebView on the UI thread.
                    LoginUtil.webViewRequest(mContext, LoginUtil.createLoginWebViewUrl(token));
                    // A null user info is turned into a JSONException so it takes the same failure
                    // path as a bad reply. On success, onLoginSuccess comes later from LoginUtil,
                    // not from here.
                    if(LoginUtil.getUserInfo(LoginActivity.this,LoginUtil.createLoginUrl(token),slistener)==null){
                        throw new JSONException("获取用户信息失败");
                    }
                    if (dialog!=null&dialog.isShowing()){
                        dialog.dismiss();
                    }
                    // The screen closes as soon as the info fetch returns, before the backend
                    // login has answered.
                    finish();

                }catch (JSONException e){
                    e.printStackTrace();
                    if (dialog!=null&dialog.isShowing()){
                        dialog.dismiss();
                    }
                    if(slistener!=null){
                        slistener.onLoginFalure(e.getLocalizedMessage());
                    }
                    // The toast is shown through the handler rather than directly in this
                    // callback.
                    Message message=new Message();
                    message.what=100;
                    handler.sendMessage(message);
                }
            }
            @Override
            public void onFailue(int code, SimpleHttpEntity entity){
                if (dialog!=null&dialog.isShowing()){
                    dialog.dismiss();
                }
                if(slistener!=null){
                    // The server's msg is passed on when present; otherwise a fixed retry text is
                    // used.
                    slistener.onLoginFalure(entity.msg != null ? entity.msg : "登录失败，请重试！");
                }
                Message message=new Message();
                message.what=100;
                handler.sendMessage(message);
            }
        });
    }
    /**
     * Created with the activity, so it handles messages on the main thread. Code 100 is the only
     * case handled, the login-failed toast, and any other code is ignored.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 100:
                    BaseToast.makeText(getContext(),"登录失败，请重试！",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Static, so it carries over from startLoginActivity to the new instance. Only one listener is
     * held at a time, and a later start replaces it.
     */
    public static OnLoginListener slistener;
    public interface OnLoginListener{
        void onLoginSuccess();
        void onLoginFalure(String string);
        void onLoginCancel();
    }
    /**
     * The listener must be set before the activity starts, because the activity reads it from this
     * field, not from the intent.
     */
    public static void startLoginActivity(Context context,OnLoginListener listener){
        slistener=listener;
        Intent intent=new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

}
