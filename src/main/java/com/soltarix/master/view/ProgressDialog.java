/*
 * Modal dialog with a spinning loading image and a message line that can step through a short list
 * of texts. Messages given to setMessages before the dialog is created replace the constructor
 * message, and each run call moves to the next one. Show, dismiss and cancel print and swallow
 * exceptions from the base dialog. Dismiss also stops the spin and notifies the dismiss listener,
 * but only when a message list was set.
 */
package com.soltarix.master.view;

import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltarix.master.R;

public class ProgressDialog extends BaseDialog implements Runnable {
    private String mMessage;
    private TextView tvMessage;
    private ImageView img_loading;
    /**
     * Optional message list; when present its first entry is shown on creation instead of
     * mMessage.
     */
    private String[] mMessages;
    /**
     * Index of the message currently shown; it starts at 0 and is raised only by run.
     */
    private int currentPos;
    private onProgressDismissListener mListener;
    public void setProgressDismissListener(onProgressDismissListener mListener) {
        this.mListener = mListener;
    }

    public ProgressDialog(Context context, String message) {
        super(context, R.style.progressDialog);
        mMessage = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.progress_dialog);
        tvMessage = (TextView) findViewById(R.id.message);
        img_loading = (ImageView) findViewById(R.id.img_loading);
        // setMessages must be called before the dialog is first created (before show) for the list
        // to win over the constructor message.
        if(mMessages != null && mMessages.length > 0){
            tvMessage.setText(mMessages[0]);
        }else {
            tvMessage.setText(mMessage);
        }
        // Pivots at the image centre (0.5 of its own width and height) and turns once every 1200
        // ms at a constant speed, forever, until dismiss or cancel clears it.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360f, Animation.RELATIVE_TO_SELF, 0.5F,Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setDuration(1200);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        img_loading.startAnimation(rotateAnimation);
        super.onCreate(savedInstanceState);
    }

    public void setMessage(String str) {
        // tvMessage is bound only in onCreate, so calling this before the dialog is created throws
        // NullPointerException.
        tvMessage.setText(str);
    }
    public void setMessages(String... messages) {
        mMessages = messages;
    }

    @Override
    public void run() {
        if (mMessages != null && mMessages.length > 0) {
            // Advances at most to index 2 and never past the last entry. With four messages, the
            // first call shows index 1, the second shows index 2, and later calls change nothing.
            // With two messages, only index 1 is reached.
            if (currentPos < 2 && currentPos < mMessages.length - 1) {
                currentPos++;
                mMessage = mMessages[currentPos];
                setMessage(mMessage);
                return;
            }
        }
    }

    @Override
    public void show() {
        try {
            // Any exception from the base show is printed and not rethrown, so callers never see a
            // failed show.
            super.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try{
            super.dismiss();
            if(img_loading != null){
                img_loading.clearAnimation();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs even when the base dismiss threw, and only when a message list was set and a
        // listener is registered.
        if (mMessages != null && mMessages.length > 0 && mListener != null) {
            mListener.onProgressDismiss();
        }
    }

    @Override
    public void cancel() {
        try{
            // Mirrors dismiss: it swallows base exceptions and stops the spin, but never calls the
            // listener itself.
            super.cancel();
            if(img_loading != null){
                img_loading.clearAnimation();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public  interface onProgressDismissListener {
        public void onProgressDismiss();
    }

}
