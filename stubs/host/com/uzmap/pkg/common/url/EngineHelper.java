/*
 * Stand-in for the engine's URL helper: a URL that is not for a web page (tel:, mailto:, ...) goes
 * to the system, and the page does not load it.
 */
package com.uzmap.pkg.common.url;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class EngineHelper {

    private Activity activity;

    public void init(Activity activity) {
        this.activity = activity;
    }

    public boolean shouldOverride(String url) {
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null || scheme.startsWith("http") || scheme.equals("file")) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            // no app for it: the page still does not load it
        }
        return true;
    }
}
