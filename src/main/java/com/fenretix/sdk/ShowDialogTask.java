/*
 * Applies a page-script dialog event on the UI thread: "open" hides the close button, and any
 * other action restores it only if showCloseButton allows.
 */
package com.fenretix.sdk;

import android.view.View;

class ShowDialogTask implements Runnable {
    final FenretixPayActivity.WebAppInterface host;
    final String action;
    final String param;

    ShowDialogTask(FenretixPayActivity.WebAppInterface host, String action, String param) {
        this.host = host;
        this.action = action;
        this.param = param;
    }

    @Override
    public void run() {
        try {
            if ("open".equals(action)) {
                host.activity.dialogOpen = true;
                host.activity.closeButton.setVisibility(View.GONE);
            } else {
                host.activity.dialogOpen = false;
                if (host.activity.showCloseButton) {
                    host.activity.closeButton.setVisibility(View.VISIBLE);
                }
            }
            // Kept for both actions so the back key can pass it to closeDialogForAndroid while
            // dialogOpen is true.
            host.activity.dialogParam = param;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
