/*
 * Stand-in for the engine's float box (a small button floating over the app), one per Activity.
 * It keeps what it was given and whether it shows; tap() is the user's tap on it.
 */
package com.uzmap.pkg.uzcore.external.view;

import android.app.Activity;

import java.util.WeakHashMap;

public class FloatBox {

    public interface FloatBoxContext {
        boolean onAction();
    }

    private static final WeakHashMap<Activity, FloatBox> boxes = new WeakHashMap<Activity, FloatBox>();

    public int duration;
    public String imgPath;
    public boolean appBusy;
    public String widgetId;
    public boolean debug;
    public boolean paused;
    private boolean shown;
    private FloatBoxContext context;

    public static FloatBox getInstance(Activity activity) {
        FloatBox box = boxes.get(activity);
        if (box == null) {
            box = new FloatBox();
            boxes.put(activity, box);
        }
        return box;
    }

    public void setContent(int duration, String imgPath) {
        this.duration = duration;
        this.imgPath = imgPath;
    }

    public void setFloatBoxContext(FloatBoxContext context) {
        this.context = context;
    }

    public void setState(boolean appBusy, String widgetId) {
        this.appBusy = appBusy;
        this.widgetId = widgetId;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isShown() {
        return shown;
    }

    public void show() {
        shown = true;
    }

    public void dismiss() {
        shown = false;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public boolean tap() {
        return context.onAction();
    }
}
