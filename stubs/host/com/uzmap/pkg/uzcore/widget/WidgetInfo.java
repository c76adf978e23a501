/* Stand-in for the engine's widget description: its id, its start URL, and whether it is the app's root. */
package com.uzmap.pkg.uzcore.widget;

public class WidgetInfo {

    public String id;

    public String url;

    public boolean isRoot;

    public static WidgetInfo fromUrl(String url, String id) {
        WidgetInfo info = new WidgetInfo();
        info.url = url;
        info.id = id;
        return info;
    }
}
