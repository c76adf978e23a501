/*
 * Click handler that ends the pay activity through finishWithResult, which posts its current
 * result code.
 */
package com.fenretix.sdk;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final FenretixPayActivity activity;

    CloseClickListener(FenretixPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishWithResult();
    }
}
