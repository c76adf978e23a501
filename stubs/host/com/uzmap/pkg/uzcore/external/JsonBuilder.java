/*
 * Stand-in for the app engine's JSON helper: builds one JSON object, field by field.
 */
package com.uzmap.pkg.uzcore.external;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {

	private final JSONObject json = new JSONObject();

	public JsonBuilder put(String name, Object value) {
		try {
			json.put(name, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
