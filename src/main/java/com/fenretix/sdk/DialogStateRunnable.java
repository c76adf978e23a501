/*
 * Applies a dialog state notice to the owning activity: any state other than open counts as
 * closed, and the parameter is stored in both cases.
 */
package com.fenretix.sdk;

import android.view.View;

/**
* 对话框状态通知
*/
class DialogStateRunnable implements Runnable {
    final FenretixPayActivity owner;
    final String state;
    final String param;

    DialogStateRunnable(FenretixPayActivity owner, String state, String param) {
        this.owner = owner;
        this.state = state;
        this.param = param;
    }

    @Override
    public void run() {
        try {
            if ("open".equals(state)) {
                //显示了对话框则隐藏关闭按钮
                owner.dialogOpen = true;
                owner.closeButton.setVisibility(View.GONE);
            } else {
                owner.dialogOpen = false;
                // When the dialog closes, the button reappears only if the activity allows it to
                // be shown.
                if(owner.showCloseButton)
                 owner.closeButton.setVisibility(View.VISIBLE);
            }
            // Also stored when state is null.
            owner.dialogParam = param;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
