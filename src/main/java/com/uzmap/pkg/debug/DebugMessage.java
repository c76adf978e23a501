/*
 * Wraps one JSON text command from the debug server and exposes its command number and typed field
 * getters. Text that fails to parse leaves json null and command 0, so isUnknownCommand is true
 * and every getter returns null, false or 0.
 */
package com.uzmap.pkg.debug;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.uzmap.pkg.uzapp.UZFileSystem;

public class DebugMessage {

	private JSONObject json;

	public int command;

	public DebugMessage(String m) {
		parse(m);
	}

	public boolean isUnknownCommand() {
		return command < 1 || command > 7;
	}

	public String getAppId() {
		// optString returns an empty string for a missing key, so callers check with isEmpty
		// rather than for null.
		return json != null ? json.optString("appid") : null;
	}

	public String getPath() {
		return json != null ? json.optString("path") : null;
	}

	public String getPort() {
		return json != null ? json.optString("port") : null;
	}

	public boolean isUpdateAll() {
		return json != null ? json.optBoolean("updateAll") : false;
	}
	
	public long getTimestamp() {
		return json != null ? json.optLong("timestamp") : 0;
	}

	// Only the download command (3) carries a file list
	public List<String> getList() {
		// An entry is kept only if it is non-empty and resolves inside the widget load folder. An
		// empty or absent array gives null, while an array whose entries are all filtered out
		// gives an empty list.
		if (command == 3 && json != null) {
			JSONArray array = json.optJSONArray("list");
			if (array == null || array.length() == 0) {
				return null;
			}
			int length = array.length();
			List<String> list = new ArrayList<String>(length);
			for (int i = 0; i < length; i ++) {
				String path = array.optString(i);
				if (!DebugUtil.isEmpty(path) && isInsideWidgetFolder(path)) {
					list.add(path);
				}
			}
			return list;
		}
		return null;
	}

	private static boolean isInsideWidgetFolder(String path) {
		try {
			String base = new File(UZFileSystem.get().getWidgetLoadPath()).getCanonicalPath();
			String target = new File(DebugUtil.getWidgetPath(path)).getCanonicalPath();
			// The trailing separator stops a sibling such as "/data/wx" from matching the base
			// "/data/w".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private void parse(String m) {
		try {
			json = new JSONObject(m);
			command = json.optInt("command");
		} catch (Exception e) {}
	}

	@Override
	public String toString() {
		return json != null ? json.toString() : "{}";
	}

}
