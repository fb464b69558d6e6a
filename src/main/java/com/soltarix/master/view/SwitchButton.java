package com.soltarix.master.view;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.soltarix.master.R;

/**
 * On/off switch: a tap toggles it and reports to its OnCheckedChangeListener; it shows
 * switch_btn_on when checked and switch_btn_off otherwise.
 */
public class SwitchButton extends CompoundButton {

    public SwitchButton(Context context) {
        super(context);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_checked},
                getResources().getDrawable(R.drawable.switch_btn_on));
        drawable.addState(new int[] {}, getResources().getDrawable(R.drawable.switch_btn_off));
        setButtonDrawable(drawable);
        setClickable(true);
    }
}
