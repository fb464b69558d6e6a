/*
 * Search bar that inflates search_message_view with a keyword field and search and delete buttons,
 * and guesses whether the soft keyboard is shown from changes in its own layout bottom. The first
 * layout records a baseline and reports INIT. Each later layout keeps the largest bottom seen,
 * reports SHOW while the bottom is below it, and reports HIDE once it returns. Helper methods show
 * or hide the whole bar along with the keyboard, using mContext to reach the input method service.
 */
package com.soltarix.master.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.soltarix.master.R;
import com.soltarix.master.utils.LogUtils;

public class SearchKeyWordView extends LinearLayout {
    public static interface IOnKeyboardStateChangedListener {
        public void onKeyboardStateChanged(int state);
    }

    /**
     * Negative byte codes, passed to the listener widened to int.
     */
    public static final byte KEYBOARD_STATE_INIT = -1;
    public static final byte KEYBOARD_STATE_HIDE = -2;
    public static final byte KEYBOARD_STATE_SHOW = -3;

    private boolean isOpen = false;

    private EditText mKeyWorldEditText;
    private ImageButton mSearchBtn;
    private ImageButton mDeleteBtn;
    private IOnKeyboardStateChangedListener onKeyboardStateChangedListener;
    /**
     * Largest layout bottom seen so far; it serves as the baseline for a layout without the
     * keyboard.
     */
    private int mHeight;
    private boolean mHasInit = false;
    private boolean mHasKeyboard = false;
    private Context mContext;

    public SearchKeyWordView(Context context) {
        super(context);
        mContext = context;
        // The bar itself is made unfocusable so focus can only land on its children, such as the
        // keyword field.
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        LayoutInflater.from(mContext).inflate(R.layout.search_message_view, this);
        initVar();
    }

    public SearchKeyWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        LayoutInflater.from(mContext).inflate(R.layout.search_message_view, this);
        initVar();
    }

    public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener onKeyboardStateChangedListener) {
        this.onKeyboardStateChangedListener = onKeyboardStateChangedListener;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public boolean isOpen(){
       return isOpen;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The first layout fixes the baseline and fires INIT before any show or hide check, so a
        // listener set after the first layout never receives INIT.
        if (!mHasInit) {
            mHasInit = true;
            mHeight = b;
            if (onKeyboardStateChangedListener != null) {
                onKeyboardStateChangedListener.onKeyboardStateChanged(KEYBOARD_STATE_INIT);
            }
        } else {
            // The baseline only grows, so a bar that later gets taller still has an accurate full
            // height to compare against.
            mHeight = mHeight < b ? b : mHeight;
        }
        // Example: baseline 1200 and the keyboard pushes the bottom to 700, so 1200 > 700 gives
        // SHOW. SHOW fires again on every layout while the bottom stays shrunk.
        if (mHasInit && mHeight > b) {
            mHasKeyboard = true;
            if (onKeyboardStateChangedListener != null) {
                onKeyboardStateChangedListener.onKeyboardStateChanged(KEYBOARD_STATE_SHOW);
            }
        }
        // Fires HIDE once, when the bottom equals the baseline again after a SHOW; for 1200 back
        // to 1200 it clears mHasKeyboard.
        if (mHasInit && mHasKeyboard && mHeight == b) {
            mHasKeyboard = false;
            if (onKeyboardStateChangedListener != null) {
                onKeyboardStateChangedListener.onKeyboardStateChanged(KEYBOARD_STATE_HIDE);
            }
        }
    }
    private void initVar() {
        mKeyWorldEditText = (EditText) findViewById(R.id.edit_text_keyword);
        mSearchBtn = (ImageButton) findViewById(R.id.search_btn);
        mDeleteBtn = (ImageButton) findViewById(R.id.delete_btn);

    }

    public ImageButton getSearchBtn() {
        return mSearchBtn;
    }

    public ImageButton getDeleteBtn() {
        return mDeleteBtn;
    }

    public EditText getEditText() {
        return mKeyWorldEditText;
    }

    public void setHintText(String strHint) {
        mKeyWorldEditText.setHint(strHint);
    }

    public void hideSendMsgView() {
        // The view is hidden first, then the keyboard is closed using the keyword field's window
        // token.
        this.setVisibility(GONE);
        hideSoftInput();
    }

    public void displaySendMsgView() {
        this.setVisibility(VISIBLE);
        displaySoftInput();
    }

    /**
     * Only logs whether the input method manager reports itself active; it neither shows nor hides
     * the keyboard.
     */
    public void hideSoft(Activity act) {// 判断输入法是否是打开还是关闭

        InputMethodManager imm = (InputMethodManager)act.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {// 若返回true，则表示输入法打开
            LogUtils.e("输入法", "开启");
        } else {
            LogUtils.e("输入法", "关闭");
        }

    }

    /**
     * Hides the keyboard from the keyword box's window, whichever view has the focus.
     */
    public void hideSoftInput() {
        // Uses mContext, which setContext may have replaced, and acts only while the manager is
        // active.
        InputMethodManager m = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (m.isActive()) {
            ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(mKeyWorldEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
           // 隐藏软键盘
        }
    }

    public void displaySoftInput() {
        // The field is made focusable first because requestFocus has no effect on a non-focusable
        // view.
        mKeyWorldEditText.setFocusable(true);
        mKeyWorldEditText.setFocusableInTouchMode(true);
        mKeyWorldEditText.requestFocus();
        ((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);

    }

}
