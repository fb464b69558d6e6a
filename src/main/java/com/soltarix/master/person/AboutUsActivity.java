/*
 * Shows a static about screen: onCreate inflates its layout and sets up the top bar, whose back
 * button runs addCancel to close the activity.
 */
package com.soltarix.master.person;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.soltarix.master.BaseFragmentActivity;
import com.soltarix.master.R;
import com.soltarix.master.view.ProgressDialog;
import com.soltarix.master.view.TopBarView;

public class AboutUsActivity extends BaseFragmentActivity {
    private TopBarView mTopBarView;
    private Button button_cancle,button_login;
    /**
     * Back-button handler; finishing returns to whichever screen started this one.
     */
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
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_fragment);
        initView();
    }

    private void initView() {
        initTopBar();
    }

    private void initTopBar() {
        mTopBarView = this.getTopBarView();
        mTopBarView.setMode(1);
        mTopBarView.setBackButton(R.drawable.back_icon_state, addCancel);
        mTopBarView.setTitle("关于我们");
    }

}
