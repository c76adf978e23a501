/*
 * Stand-in for the engine's widget manager, under one WindowEngine. It keeps the root widget, the
 * named windows, whether it is loaded or busy (busy is set by the host), and a log of what reached
 * it. A URL loaded into a window answers back through the engine's page callbacks.
 */
package com.uzmap.pkg.uzcore;

import android.content.Intent;

import com.uzmap.pkg.uzcore.uzmodule.args.EventContext;
import com.uzmap.pkg.uzcore.uzmodule.args.LoadArgs;
import com.uzmap.pkg.uzcore.uzmodule.args.OpenArgs;
import com.uzmap.pkg.uzcore.widget.WidgetInfo;
import com.uzmap.pkg.uzkit.update.UpdatePackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Widget {

    private final WindowEngine engine;
    private final Map<String, CoreWebView> windows = new HashMap<String, CoreWebView>();
    private WidgetInfo rootWidgetInfo;
    private boolean loaded;
    public boolean busy;
    public final List<String> received = new ArrayList<String>();

    public Widget(WindowEngine engine) {
        this.engine = engine;
    }

    public void loadRootWidget(WidgetInfo info) {
        rootWidgetInfo = info;
        loaded = true;
    }

    public WidgetInfo getRootWidgetInfo() {
        return rootWidgetInfo;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isBusy() {
        return busy;
    }

    public void load(LoadArgs args) {
        CoreWebView window = windows.get(args.name);
        if (window == null) {
            window = new CoreWebView(args.name);
            windows.put(args.name, window);
        }
        received.add("load " + args.name + " " + args.url + (args.reload ? " reload" : ""));
        engine.onPageStarted(window, args.url, null);
        engine.onPageFinished(window, args.url);
    }

    public void destroy() {
        windows.clear();
        loaded = false;
        received.add("destroy");
    }

    public void updateStyle() {
        received.add("updateStyle");
    }

    public void onPause() {
        received.add("pause");
    }

    public void onResume() {
        received.add("resume");
    }

    public void handleNewIntent(String callingPackage, Intent intent) {
        received.add("newIntent " + callingPackage);
    }

    public void onNetworkChanged(boolean connected, String type) {
        received.add("network " + connected + " " + type);
    }

    public void onIntent(Intent intent) {
        received.add("intent " + intent.getAction());
    }

    public void onPackageResult(boolean success, UpdatePackage lastPackage) {
        received.add("package " + success);
    }

    public void dispatchEvent(EventContext event) {
        received.add("event " + event.eventType + " " + event.getExtra());
    }

    public void evaluateScript(String winName, String frameName, String script) {
        received.add("script " + winName + " " + frameName + " " + script);
    }

    public void onKeyEvent(int keyCode, boolean longPress) {
        received.add("keyEvent " + keyCode + " " + longPress);
    }

    public void onDataReceived(Object extra) {
        received.add("data " + extra);
    }

    /** A key is handled while a window is open to take it. */
    public boolean onKeyDown(int keyCode) {
        received.add("keyDown " + keyCode);
        return !windows.isEmpty();
    }

    public void loadWidget(WidgetInfo info) {
        received.add("widget " + info.id + " " + info.url);
    }

    public void sendCommand(OpenArgs args, boolean immediate) {
        received.add("command " + immediate);
    }

    public void attachWidget(Widget2 widget) {
        received.add("attach");
    }
}
