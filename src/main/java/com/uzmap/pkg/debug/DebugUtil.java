/*
 * Static helpers for the debug client: input checks, widget-path building and a cache test that is
 * confined to the widget load folder.
 */
package com.uzmap.pkg.debug;

import android.text.TextUtils;

import com.uzmap.pkg.uzapp.UZFileSystem;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

public class DebugUtil {

	// Accepts dotted IPv4 addresses, with '*' allowed as a wildcard octet
	public static boolean isIpAddress(String address) {
		if (isEmpty(address)) return false;
		String p = "^((\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])\\.){3}(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])$";
		Pattern pp = Pattern.compile(p);
		return pp.matcher(address).matches();
	}

	public static boolean isDigits(String s) {
		if (isEmpty(s)) return false;
		return TextUtils.isDigitsOnly(s);
	}

	public static boolean isEmpty(CharSequence value) {
		return value == null || value.length() == 0;
	}

	public static boolean isWidgetCached(String id) {
		String cachedPath = UZFileSystem.get().getWidgetLoadPath() + id;
		// An id that climbs out of the load folder, such as "../x", counts as not cached.
		if (!isInsideWidgetFolder(cachedPath)) return false;
		File cachedFile = new File(cachedPath);
		String[] cacheList = cachedFile.list();
		// list returns null for a missing path or a non-directory, so only a non-empty folder
		// counts as cached.
		return cachedFile.exists() && cacheList != null && cacheList.length != 0;
	}

	public static String getWidgetPath(String path) {
		return UZFileSystem.get().getWidgetLoadPath() + path;
	}

	/**
	 * Paths that cannot be canonicalized are treated as outside.
	 */
	private static boolean isInsideWidgetFolder(String fullPath) {
		try {
			String base = new File(UZFileSystem.get().getWidgetLoadPath()).getCanonicalPath();
			String target = new File(fullPath).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	public static void logInfo(String m) {}

	public static void logDebug(String m) {}

	public static void logError(Throwable tr) {}

}
