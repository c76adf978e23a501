/* Stand-in for the engine's page event: its source window (none for native events), type and data. */
package com.uzmap.pkg.uzcore.uzmodule.args;

import com.uzmap.pkg.uzcore.CoreWebView;

import org.json.JSONObject;

public class EventContext {

    public final CoreWebView source;

    public final String name;

    public int eventType;

    public JSONObject extra;

    public EventContext(CoreWebView source, String name) {
        this.source = source;
        this.name = name;
    }

    public Object getExtra() {
        return extra;
    }
}
