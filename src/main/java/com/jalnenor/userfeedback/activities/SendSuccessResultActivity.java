/*
 * Shows the screen that follows a successful send. The toolbar is set up with the module name from
 * the "bv_currrent_module" intent extra, a success toast is shown, and a `FrameLayoutHelper` is
 * created over the frame container.
 */
package com.jalnenor.userfeedback.activities;

import android.os.Bundle;
import android.widget.FrameLayout;

import app.feedback.util.UiUtils;
import app.feedback.layout.FrameLayoutHelper;

import com.jalnenor.userfeedback.R;

public class SendSuccessResultActivity extends BaseActivity {
    /**
     * Built in `onCreate` around the layout's frame container.
     */
    public FrameLayoutHelper sendResultView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_success_result);
        FrameLayout frameContainer = findViewById(R.id.frame_container);
        //初始化toolbar
        String currentModule = getIntent().getStringExtra("bv_currrent_module");
        UiUtils.initToolbar(this, currentModule);
        //显示消息
        String feedback_success = getString(R.string.feedback_success);
        UiUtils.showToast(this, feedback_success);
        //初始化FrameLayout
        sendResultView = new FrameLayoutHelper(this, frameContainer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
