/*
 * Stand-in for the app engine's module call context: the arguments a page passed to a module
 * method, and the way back to that page's callback. Whoever plays the page hands in a Page.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext {

	/** The page side of a module call: it gets what the module sends back. */
	public interface Page {
		void onCallback(String result, boolean error, boolean done);
	}

	private final JSONObject args;
	private final Activity activity;
	private final Page page;

	public UZModuleContext(String args, Activity activity, Page page) throws JSONException {
		this.args = new JSONObject(args);
		this.activity = activity;
		this.page = page;
	}

	public String optString(String name) {
		return args.optString(name);
	}

	public Activity getContext() {
		return activity;
	}

	public void success(String result, boolean error, boolean done) {
		page.onCallback(result, error, done);
	}
}
