/*
 * Stand-in for the engine's system and app info, as JSON for pages. The engine calls init() with
 * the app's context when it starts.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.uzmap.pkg.uzcore.external.JsonBuilder;

public class SystemInfo {

    private static final SystemInfo instance = new SystemInfo();

    private Context context;

    public static SystemInfo getInstance() {
        return instance;
    }

    public void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public String getSystemInfo() {
        return new JsonBuilder().put("systemType", "android").put("systemVersion", Build.VERSION.RELEASE)
                .put("deviceModel", Build.MODEL).toString();
    }

    public String getAppInfo() {
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always there
        }
        return new JsonBuilder().put("packageName", context.getPackageName()).put("appVersion", version).toString();
    }
}
