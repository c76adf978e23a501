/*
 * Mirrors WebView load progress on the pay activity's bar, whose maximum is set to 100 in
 * initViews.
 */
package com.fenretix.sdk;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient {
    final FenretixPayActivity activity;

    ProgressChromeClient(FenretixPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress >= 100) {
            activity.progressBar.setVisibility(View.GONE);
        } else {
            // Re-shows the bar when a new load starts after a previous load hid it at 100.
            if (activity.progressBar.getVisibility() == View.GONE) {
                activity.progressBar.setVisibility(View.VISIBLE);
            }
            activity.progressBar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }
}
