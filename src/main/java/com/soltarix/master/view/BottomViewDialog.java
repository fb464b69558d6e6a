/*
 * Shows a sheet of up to five action buttons plus a cancel button at the bottom of the screen,
 * with optional header text. Callers pass texts, listeners and optional backgrounds and colours to
 * showDialog, which stores them in fields and calls show(). The dialog framework then runs
 * onCreate on the first show, where initView reads those fields and windowDeploy sizes the window
 * and pins it to the bottom. Because onCreate depends on the stored arrays, showDialog and not a
 * bare show() has to come first.
 */
package com.soltarix.master.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.soltarix.master.R;

public class BottomViewDialog extends BaseDialog {

	private String[] buttonText;
	private String mTopInfo;
	public static final int BOTTOM_MENU_TYPE = 1;
	private Window window = null;

	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private Button button5;
	private Button cancelBtn;
	private int type;

	private TextView topUserText;

	/**
	 * Per-button click listeners, where index i belongs to button i+1; the dialog does not dismiss
	 * itself when one of them fires.
	 */
	private View.OnClickListener[] mListener;

	/**
	 * Optional per-button background resources and text colours, matched to buttons by index in
	 * the same way as mListener.
	 */
	private int[] mBgRes;
	private int[] mTextColor;

	private View.OnClickListener mExitListener;

	private int mDefualtBg;

	private int mDefaultTextColor;

	/**
	 * Sets the fallback background and text colour that initView uses for any button whose index
	 * lies past the end of bgRes or textColor.
	 */
	public BottomViewDialog(Context context) {
		super(context, R.style.bottomDialog);
		mDefaultTextColor = context.getResources().getColor(R.color.blue);
		mDefualtBg = R.drawable.item_bg_state;
	}

	public BottomViewDialog(Context context, int meunType,
			View.OnClickListener listener) {
		super(context, R.style.bottomDialog);
		type = meunType;
		this.mExitListener = listener;
	}

	/**
	 * Runs on the first show(); buttonText must already be set, since its length decides how many
	 * buttons appear.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bottom_view_dialog);
		initView(buttonText.length, mTopInfo);
		windowDeploy();
		setCanceledOnTouchOutside(true);
	}

	public void windowDeploy() {
		window = getWindow();
		window.setWindowAnimations(R.style.bottom_dialog_ani);
		WindowManager.LayoutParams wl = window.getAttributes();
		WindowManager m = window.getWindowManager();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		m.getDefaultDisplay().getMetrics(displayMetrics);
		// The sheet takes the full screen width less 20 pixels, so a 1080-pixel-wide screen gives
		// 1060.
		wl.width = displayMetrics.widthPixels - 20;
		// Pins the sheet to the bottom edge; the animation style set above controls how it enters
		// and leaves.
		wl.gravity = Gravity.BOTTOM;
		window.setAttributes(wl);
	}

	/**
	 * Counts 1 to 5 show that many buttons; any other count shows only cancel. bgRes and textColor
	 * may be null or shorter, and then fall back per index.
	 */
	private void initView(int buttonCount, String topInfo) {
		// With a null or empty topInfo, the header and its divider keep the visibility the layout
		// gives them.
		if (!TextUtils.isEmpty(topInfo)) {
			topUserText = (TextView) findViewById(R.id.top_user_text);
			topUserText.setVisibility(View.VISIBLE);
			topUserText.setText(topInfo);
			findViewById(R.id.line0).setVisibility(View.VISIBLE);
		}

		// mListener is indexed with no length check, so the listener array must hold at least
		// buttonCount entries.
		switch (buttonCount) {
		case 1:
			button1 = (Button) findViewById(R.id.button_1);
			button1.setVisibility(View.VISIBLE);
			button1.setText(buttonText[0]);
			// One button needs no divider below it, so line1 is hidden here; case 2 shows it, and
			// cases 3 to 5 leave it as the layout sets it.
			findViewById(R.id.line1).setVisibility(View.GONE);
			button1.setOnClickListener(mListener[0]);
			// Example: bgRes {r} gives button1 the background r, while a null or empty bgRes gives
			// it mDefualtBg.
			button1.setBackgroundResource(mBgRes != null && mBgRes.length > 0 ? mBgRes[0] : mDefualtBg);
			button1.setTextColor(mTextColor != null && mTextColor.length > 0 ? mTextColor[0] : mDefaultTextColor);
			break;
		case 2:
			button1 = (Button) findViewById(R.id.button_1);
			button2 = (Button) findViewById(R.id.button_2);
			findViewById(R.id.line1).setVisibility(View.VISIBLE);
			button1.setVisibility(View.VISIBLE);
			button2.setVisibility(View.VISIBLE);
			button1.setText(buttonText[0]);
			button2.setText(buttonText[1]);
			button1.setOnClickListener(mListener[0]);
			button2.setOnClickListener(mListener[1]);
			button1.setBackgroundResource(mBgRes != null && mBgRes.length > 0 ? mBgRes[0] : mDefualtBg);
			// Example: with bgRes {r}, button1 gets r, and button2 gets mDefualtBg because index 1
			// is past the end.
			button2.setBackgroundResource(mBgRes != null && mBgRes.length > 1 ? mBgRes[1] : mDefualtBg);
			button1.setTextColor(mTextColor != null && mTextColor.length > 0 ? mTextColor[0] : mDefaultTextColor);
			button2.setTextColor(mTextColor != null && mTextColor.length > 1 ? mTextColor[1] : mDefaultTextColor);
			break;

		case 3:
			button1 = (Button) findViewById(R.id.button_1);
			button2 = (Button) findViewById(R.id.button_2);
			button3 = (Button) findViewById(R.id.button_3);
			button1.setVisibility(View.VISIBLE);
			button2.setVisibility(View.VISIBLE);
			button3.setVisibility(View.VISIBLE);
			button1.setText(buttonText[0]);
			button2.setText(buttonText[1]);
			button3.setText(buttonText[2]);
			button1.setOnClickListener(mListener[0]);
			button2.setOnClickListener(mListener[1]);
			button3.setOnClickListener(mListener[2]);
			button1.setBackgroundResource(mBgRes != null && mBgRes.length > 0 ? mBgRes[0] : mDefualtBg);
			button2.setBackgroundResource(mBgRes != null && mBgRes.length > 1 ? mBgRes[1] : mDefualtBg);
			button3.setBackgroundResource(mBgRes != null && mBgRes.length > 2 ? mBgRes[2] : mDefualtBg);
			button1.setTextColor(mTextColor != null && mTextColor.length > 0 ? mTextColor[0] : mDefaultTextColor);
			button2.setTextColor(mTextColor != null && mTextColor.length > 1 ? mTextColor[1] : mDefaultTextColor);
			button3.setTextColor(mTextColor != null && mTextColor.length > 2 ? mTextColor[2] : mDefaultTextColor);
			break;

		case 4:
			button1 = (Button) findViewById(R.id.button_1);
			button2 = (Button) findViewById(R.id.button_2);
			button3 = (Button) findViewById(R.id.button_3);
			button4 = (Button) findViewById(R.id.button_4);
			button1.setVisibility(View.VISIBLE);
			button2.setVisibility(View.VISIBLE);
			button3.setVisibility(View.VISIBLE);
			button4.setVisibility(View.VISIBLE);
			button1.setText(buttonText[0]);
			button2.setText(buttonText[1]);
			button3.setText(buttonText[2]);
			button4.setText(buttonText[3]);
			button1.setOnClickListener(mListener[0]);
			button2.setOnClickListener(mListener[1]);
			button3.setOnClickListener(mListener[2]);
			button4.setOnClickListener(mListener[3]);
			button1.setBackgroundResource(mBgRes != null && mBgRes.length > 0 ? mBgRes[0] : mDefualtBg);
			button2.setBackgroundResource(mBgRes != null && mBgRes.length > 1 ? mBgRes[1] : mDefualtBg);
			button3.setBackgroundResource(mBgRes != null && mBgRes.length > 2 ? mBgRes[2] : mDefualtBg);
			button4.setBackgroundResource(mBgRes != null && mBgRes.length > 3 ? mBgRes[3] : mDefualtBg);
			button1.setTextColor(mTextColor != null && mTextColor.length > 0 ? mTextColor[0] : mDefaultTextColor);
			button2.setTextColor(mTextColor != null && mTextColor.length > 1 ? mTextColor[1] : mDefaultTextColor);
			button3.setTextColor(mTextColor != null && mTextColor.length > 2 ? mTextColor[2] : mDefaultTextColor);
			button4.setTextColor(mTextColor != null && mTextColor.length > 3 ? mTextColor[3] : mDefaultTextColor);
			break;

		case 5:
			button1 = (Button) findViewById(R.id.button_1);
			button2 = (Button) findViewById(R.id.button_2);
			button3 = (Button) findViewById(R.id.button_3);
			button4 = (Button) findViewById(R.id.button_4);
			button5 = (Button) findViewById(R.id.button_5);
			button1.setVisibility(View.VISIBLE);
			button2.setVisibility(View.VISIBLE);
			button3.setVisibility(View.VISIBLE);
			button4.setVisibility(View.VISIBLE);
			button5.setVisibility(View.VISIBLE);
			button1.setText(buttonText[0]);
			button2.setText(buttonText[1]);
			button3.setText(buttonText[2]);
			button4.setText(buttonText[3]);
			button5.setText(buttonText[4]);
			button1.setOnClickListener(mListener[0]);
			button2.setOnClickListener(mListener[1]);
			button3.setOnClickListener(mListener[2]);
			button4.setOnClickListener(mListener[3]);
			button5.setOnClickListener(mListener[4]);
			button1.setBackgroundResource(mBgRes != null && mBgRes.length > 0 ? mBgRes[0] : mDefualtBg);
			button2.setBackgroundResource(mBgRes != null && mBgRes.length > 1 ? mBgRes[1] : mDefualtBg);
			button3.setBackgroundResource(mBgRes != null && mBgRes.length > 2 ? mBgRes[2] : mDefualtBg);
			button4.setBackgroundResource(mBgRes != null && mBgRes.length > 3 ? mBgRes[3] : mDefualtBg);
			button5.setBackgroundResource(mBgRes != null && mBgRes.length > 4 ? mBgRes[4] : mDefualtBg);
			button1.setTextColor(mTextColor != null && mTextColor.length > 0 ? mTextColor[0] : mDefaultTextColor);
			button2.setTextColor(mTextColor != null && mTextColor.length > 1 ? mTextColor[1] : mDefaultTextColor);
			button3.setTextColor(mTextColor != null && mTextColor.length > 2 ? mTextColor[2] : mDefaultTextColor);
			button4.setTextColor(mTextColor != null && mTextColor.length > 3 ? mTextColor[3] : mDefaultTextColor);
			button5.setTextColor(mTextColor != null && mTextColor.length > 4 ? mTextColor[4] : mDefaultTextColor);
			break;
		default:
			break;
		}
		// The cancel button is set up for every count, including the default branch; it only
		// dismisses the dialog and calls none of the caller's listeners.
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		cancelBtn.setVisibility(View.VISIBLE);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * 
	 * @param String
	 *            btnText;按钮文本
	 * @param OnClickListener
	 *            [] [] ;按钮点击事件监听
	 * @String topUserText 顶部文本
	 */
	public void showDialog(String[] btnText, View.OnClickListener[] listener, String topUserText) {
		// Passes null bgRes and textColor, so every button gets the default background and colour.
		showDialog(btnText, listener, null, topUserText);
	}
	
	public void showDialog(String[] btnText, View.OnClickListener[] listener, int[] bgRes, String topUserText) {
		// Passes null textColor, so each button's text colour falls back to mDefaultTextColor.
		showDialog(btnText, listener, bgRes, null, topUserText);
	}

	/**
	 * Stores every setting and then shows the dialog. The views read these fields in initView
	 * during onCreate, which the framework runs only on the first show of an instance, so values
	 * stored by later calls are not copied onto buttons that already exist.
	 */
	public void showDialog(String[] btnText, View.OnClickListener[] listener, int[] bgRes, int[] textColor, String topUserText) {
		this.buttonText = btnText;
		this.mListener = listener;
		this.mBgRes = bgRes;
		this.mTextColor = textColor;
		this.mTopInfo = topUserText;
		show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A MENU key press closes the sheet and is consumed on ACTION_DOWN; every other key, and
		// the MENU key's ACTION_UP, goes on to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			dismiss();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
