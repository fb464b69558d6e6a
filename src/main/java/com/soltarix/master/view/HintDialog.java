/*
 * Shows a confirmation dialog with a title, an optional message and one or two buttons. The
 * constructor and setters only store text, style and listeners in fields; initView, run from
 * onCreate when the dialog is first shown, copies them onto the views, so they must be set before
 * the first show(). The positive button reports to a BaseDialog.ButtonListener, while the negative
 * button cancels the dialog, which reaches the OnCancelListener given to setNegtiveButton.
 */
package com.soltarix.master.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soltarix.master.R;

public class HintDialog extends BaseDialog {
	public static int STYLE_DOUBLE_BUTTON = 0;
	public static int STYLE_SINGLE_BUTTON = 1;

	private String mMsg;
	private String mTitle;
	private int mStyle; // 按钮显示样式

	private TextView tvTitle;
	private TextView tvHints;

	private String mPositiveText;
	private String mNegativeText;

	private Context mContext;

	private Button mBtnPositive;
	private Button mBtnNegative;

	private BaseDialog.ButtonListener mPositiveListener;
	private int res;

	public HintDialog(Context context, String title, String msg, int style) {
		super(context, R.style.hintDialog);
		mContext = context;
		mTitle = title;
		mMsg = msg;
		mStyle = style;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hint_dialog);
		initView();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvHints = (TextView) findViewById(R.id.hints);
		// Null or empty button texts fall back to the ok and cancel string resources.
		if (TextUtils.isEmpty(mPositiveText)) {
			mPositiveText = mContext.getString(R.string.ok);
		}

		if (TextUtils.isEmpty(mNegativeText)) {
			mNegativeText = mContext.getString(R.string.cancel);
		}

		mBtnPositive = (Button) findViewById(R.id.dialog_btn_positive);
		mBtnNegative = (Button) findViewById(R.id.dialog_btn_negative);
		// A style that matches neither constant leaves both buttons as the layout declares them.
		if (mStyle == STYLE_SINGLE_BUTTON) {
			mBtnNegative.setVisibility(View.GONE);
			mBtnPositive.setGravity(Gravity.CENTER);
		} else if (mStyle == STYLE_DOUBLE_BUTTON) {
			mBtnNegative.setVisibility(View.VISIBLE);
			mBtnPositive.setVisibility(View.VISIBLE);
		}

		tvTitle.setText(mTitle);
		// A null or empty message hides the message view instead of leaving a blank space.
		if (!TextUtils.isEmpty(mMsg)) {
			tvHints.setText(mMsg);
		} else {
			tvHints.setVisibility(View.GONE);
		}

		mBtnPositive.setText(mPositiveText);
		mBtnNegative.setText(mNegativeText);
		setListener();
	}

	public void setPositiveButton(BaseDialog.ButtonListener listener, String positiveText) {
		mPositiveListener = listener;
		mPositiveText = positiveText;
	}

	public void setNegtiveButton(final DialogInterface.OnCancelListener negativeListener,
			String negativeText) {
		// The listener is registered on the dialog itself, so any cancel of the dialog, including
		// a back press while it is cancelable, reaches it as well as the negative button does.
		setOnCancelListener(negativeListener);
		mNegativeText = negativeText;
	}

	private void setListener() {
		mBtnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPositiveListener != null) {
					// The listener receives an empty string; this click does not dismiss the
					// dialog, so the listener has to close it when that is wanted.
					mPositiveListener.OnPositiveButtonClickListener("");
				}
			}
		});
		mBtnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() dismisses the dialog and fires any OnCancelListener set through
				// setNegtiveButton.
				HintDialog.this.cancel();
			}
		});
	}

	public void setPositiveText(String positiveText) {
		this.mPositiveText = positiveText;
	}

	public void setNegativeText(String negativeText) {
		this.mNegativeText = negativeText;
	}

	public void setStyle(int style) {
		this.mStyle = style;
	}

	public void setMessage(String msg) {
		this.mMsg = msg;
	}

	/**
	 * This overload is chosen for String arguments and only stores the value; tvTitle shows it
	 * once initView runs.
	 */
	public void setTitle(String title) {
		this.mTitle = title;
	}
}
