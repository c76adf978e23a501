/*
 * Stand-in for the app engine's app description: the feature values of the app's config, which
 * the engine fills in when it reads that config.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import java.util.HashMap;
import java.util.Map;

public class AppInfo {

	private final Map<String, String> features = new HashMap<String, String>();

	public void putFeatureValue(String feature, String param, String value) {
		features.put(feature + "/" + param, value);
	}

	public String getFeatureValue(String feature, String param) {
		return features.get(feature + "/" + param);
	}
}
