/*
 * Inflates search_choose_button and binds its left and right buttons so callers can attach their
 * own click handling through the getters. The two select methods repaint both buttons at once: one
 * side gets the pressed background with white text, the other the normal background with red text.
 * Which side is selected is not stored; it lives only in how the buttons look.
 */
package com.soltarix.master.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.soltarix.master.R;

/**
 * Two-button left/right switch.
 */
public class SearchChooseButton extends LinearLayout {

    private Button buttonLeft;
    private Button buttonRight;

    /**
     * Kept so the select methods can resolve colour resources.
     */
    private Context mContext;

    public SearchChooseButton(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.search_choose_button, this);
        initVar();
    }

    public SearchChooseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.search_choose_button, this);
        initVar();
    }

    private void initVar() {
        buttonLeft = (Button) findViewById(R.id.button_left);
        buttonRight = (Button) findViewById(R.id.button_right);

    }

    public Button getLeftButton() {
        return buttonLeft;
    }

    public Button getRightButton() {
        return buttonRight;
    }

    public void setLeftButtonTxt(String str) {
        buttonLeft.setText(str);
    }

    public void setRightButtonTxt(String str) {
        buttonRight.setText(str);
    }

    /**
     * Repaints both buttons so only the left looks active; it does not click or disable anything.
     */
    public void setLeftButtonSelect() {
        buttonLeft.setBackgroundResource(R.drawable.search_left_press);
        buttonRight.setBackgroundResource(R.drawable.search_right_nor);
        buttonLeft.setTextColor(mContext.getResources().getColor(R.color.white));
        buttonRight.setTextColor(mContext.getResources().getColor(R.color.red));
    }

    /**
     * Exact mirror of setLeftButtonSelect, with the pressed look moved to the right button.
     */
    public void setRightButtonSelect() {
        buttonLeft.setBackgroundResource(R.drawable.search_left_nor);
        buttonRight.setBackgroundResource(R.drawable.search_right_press);
        buttonLeft.setTextColor(mContext.getResources().getColor(R.color.red));
        buttonRight.setTextColor(mContext.getResources().getColor(R.color.white));
    }

}
