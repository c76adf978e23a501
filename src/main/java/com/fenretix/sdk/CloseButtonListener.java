/*
 * Handles a click on the close view by asking the payment activity to finish and return its
 * result.
 */
package com.fenretix.sdk;

import android.view.View;

/**
 * 关闭按钮点击响应
 *
 */
class CloseButtonListener implements View.OnClickListener {

    final FenretixPayActivity activity;

    CloseButtonListener(FenretixPayActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finishWithResult();
    }
}
