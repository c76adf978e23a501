/*
 * Stand-in for the app engine's application delegate: the engine calls a module's delegate when
 * the app starts and as its Activities come and go.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;

public abstract class ApplicationDelegate {

	public abstract void onApplicationCreate(Context context, AppInfo info);

	public void onActivityResume(Activity activity, AppInfo info) {}

	public void onActivityPause(Activity activity, AppInfo info) {}

	public void onActivityFinish(Activity activity, AppInfo info) {}
}
