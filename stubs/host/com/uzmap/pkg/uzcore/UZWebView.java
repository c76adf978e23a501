/*
 * Stand-in for the app engine's page view (the engine itself cannot run here): it only knows the
 * Activity that shows the page, which is what a module reaches through it.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;

public class UZWebView {

	private final Activity activity;

	public UZWebView(Activity activity) {
		this.activity = activity;
	}

	public Activity getContext() {
		return activity;
	}
}
