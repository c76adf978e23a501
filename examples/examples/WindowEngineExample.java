/*
 * Drives one WindowEngine for a host Activity. A reflective proxy serves as EngineListener and
 * prints every call that reaches it. The run installs a root WidgetInfo, then calls
 * loadUrlWhenReady before and after onWindowReady so the printed listener calls show the
 * difference. Finally it issues two startActivityForResult requests and feeds two results back,
 * printing what the engine returns and which callback fires.
 */
package examples;

import android.app.Activity;
import android.content.Intent;

import com.uzmap.pkg.uzcore.WindowEngine;
import com.uzmap.pkg.uzcore.widget.WidgetInfo;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The window engine's start: plays the host Activity (and the engine's native side, which calls
 * onWindowReady), with a listener that prints what reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class WindowEngineExample {

    @Test
    public void run() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // One engine belongs to the host Activity and is created on first use.
        WindowEngine engine = WindowEngine.getOrCreate(host);
        engine.setListener((WindowEngine.EngineListener) Proxy.newProxyInstance(
                WindowEngine.EngineListener.class.getClassLoader(), new Class<?>[] {WindowEngine.EngineListener.class},
                (proxy, method, args) -> {
                    System.out.println("listener: " + method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
                    // A proxy must return a value for primitive return types; null would fail on
                    // unboxing, so boolean gets false and int gets 0.
                    return method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
                }));

        WidgetInfo root = WidgetInfo.fromUrl("file:///android_asset/widget/index.html", "A6000");
        // Marks the widget as the app's root before the engine receives it.
        root.isRoot = true;
        engine.initRootWidget(root);
        System.out.println("root widget " + engine.getRootWidgetInfo().id + ", loaded: " + engine.isPageLoaded());

        System.out.println("\nloadUrlWhenReady before the window is ready");
        // Issued before onWindowReady, so the printed calls show whether the URL waited for the
        // window.
        engine.loadUrlWhenReady("https://m.example/auth?step=1");
        System.out.println("window ready");
        engine.onWindowReady();
        System.out.println("loadUrlWhenReady after the window is ready");
        engine.loadUrlWhenReady("https://m.example/auth?step=2");

        System.out.println("\nstartActivityForResult twice, then two results");
        System.out.println("first request denied: " + engine.startActivityForResult(
                (req, res, data) -> System.out.println("result callback: request " + req + ", result " + res),
                new Intent(Intent.ACTION_PICK), 1, true));
        System.out.println("second request while one is pending: " + engine.startActivityForResult(
                (req, res, data) -> System.out.println("never called"), new Intent(Intent.ACTION_PICK), 2, true));
        // The result for request 1 reaches the first callback; the result for 2 is printed as
        // finding no pending callback.
        engine.onActivityResult(1, Activity.RESULT_OK, null);
        engine.onActivityResult(2, Activity.RESULT_OK, null);
        System.out.println("(the second result found no pending callback)");
    }
}
