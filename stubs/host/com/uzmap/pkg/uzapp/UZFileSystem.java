/*
 * Stand-in for the app engine's file system: only the widget folder, where apps are loaded from.
 * The engine calls init() with a folder on this machine when it starts.
 */
package com.uzmap.pkg.uzapp;

import java.io.File;

public class UZFileSystem {

	private static UZFileSystem instance;

	private final String widgetLoadPath;

	private UZFileSystem(File widgetFolder) {
		widgetLoadPath = widgetFolder.getAbsolutePath() + File.separator;
	}

	public static void init(File widgetFolder) {
		widgetFolder.mkdirs();
		instance = new UZFileSystem(widgetFolder);
	}

	public static UZFileSystem get() {
		return instance;
	}

	public String getWidgetLoadPath() {
		return widgetLoadPath;
	}
}
