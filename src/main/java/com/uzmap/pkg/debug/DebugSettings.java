/*
 * Keeps the debug client's settings in one SharedPreferences file. It holds the server URL, which
 * other code writes and this class only reads, the file server's base URL, and a sync timestamp
 * per app. Each getInstance builds a new wrapper over the same file, so every instance sees the
 * same values.
 */
package com.uzmap.pkg.debug;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 调试设置: 保存在应用的 SharedPreferences 中。服务器地址由引擎的调试对话框写入。
 */
public class DebugSettings {

	public static final String PREFS_NAME = "uz_debug_settings";

	public static final String KEY_SERVER_URL = "server_url";

	private static final String KEY_BASE_URL = "base_url";

	/**
	 * Prefix for the per-app key; the appId is appended, as in timestamp_A6000.
	 */
	private static final String KEY_TIMESTAMP = "timestamp_";

	private final SharedPreferences prefs;

	private DebugSettings(Context context) {
		this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static DebugSettings getInstance(Context context) {
		return new DebugSettings(context);
	}

	public String getServerUrl() {
		return prefs.getString(KEY_SERVER_URL, null);
	}

	public String getBaseUrl() {
		return prefs.getString(KEY_BASE_URL, null);
	}

	public void setBaseUrl(String baseUrl) {
		// apply writes to disk later, but the new value is visible to readers of these preferences
		// at once.
		prefs.edit().putString(KEY_BASE_URL, baseUrl).apply();
	}

	public long getTimestamp(String appId) {
		// Returns 0 when the app has never finished a full sync.
		return prefs.getLong(KEY_TIMESTAMP + appId, 0);
	}

	public void saveTimestamp(String appId, long timestamp) {
		prefs.edit().putLong(KEY_TIMESTAMP + appId, timestamp).apply();
	}
}
