/*
 * Stand-in for the app engine's module base class: a module is built on the page view that calls
 * it, and reaches that page's Activity through getContext().
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

	private final UZWebView webView;

	public UZModule(UZWebView webView) {
		this.webView = webView;
	}

	public Activity getContext() {
		return webView.getContext();
	}
}
