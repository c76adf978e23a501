/*
 * Checks WindowEngine under Robolectric: one engine per Activity, a root widget that is set only
 * once, and calls passed on to the Widget, whose received log each test compares in order. A
 * dynamic proxy plays EngineListener and logs each callback's name and arguments in heard. Tests
 * can therefore check both what the widget got and what the listener heard. Calls made before
 * initRoot leave nothing in that widget's log, so most tests call initRoot first.
 */
package com.uzmap.pkg.uzcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.FrameLayout;

import com.uzmap.pkg.common.ui.StatusBarHelper;
import com.uzmap.pkg.uzapp.APPCan;
import com.uzmap.pkg.uzcore.external.Platform;
import com.uzmap.pkg.uzcore.external.view.FloatBox;
import com.uzmap.pkg.uzcore.resource.ResourceManager;
import com.uzmap.pkg.uzcore.uzmodule.args.EventContext;
import com.uzmap.pkg.uzcore.widget.WidgetInfo;
import com.uzmap.pkg.uzkit.update.UpdatePackage;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WindowEngineTest {

    /**
     * One entry per listener callback, in call order: the method name, then a space and
     * Arrays.toString of the arguments when there are any. For example, onLoaded with no arguments
     * is logged as just onLoaded.
     */
    private final List<String> heard = new ArrayList<>();
    private final WindowEngine.EngineListener listener = (WindowEngine.EngineListener) Proxy.newProxyInstance(
            WindowEngine.EngineListener.class.getClassLoader(), new Class<?>[] {WindowEngine.EngineListener.class},
            (proxy, method, args) -> {
                heard.add(method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
                // Every boolean method answers true, every int method 42, and all others null. The
                // odd 42 lets a test tell a listener's answer apart from a real layout size such
                // as 480.
                return method.getReturnType() == boolean.class ? true : method.getReturnType() == int.class ? 42 : null;
            });
    private Activity activity;
    private WindowEngine engine;

    @Before
    public void setUp() {
        // setup() takes this Activity through create, start and resume. Other tests build a second
        // Activity with get() alone, which leaves it uncreated.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        engine = WindowEngine.getOrCreate(activity);
    }

    @After
    public void resetHost() {
        // These static flags outlive a single test in the same process, so every test that sets
        // busy or SDK_INT depends on this reset. Platform.SDK_INT goes back to the level
        // Robolectric runs at.
        APPCan.setBusy(false);
        NetworkMonitor.getInstance().setBusy(false);
        Platform.SDK_INT = Build.VERSION.SDK_INT;
    }

    private static WidgetInfo info(String id, boolean root) {
        WidgetInfo info = WidgetInfo.fromUrl("file:///" + id + "/index.html", id);
        info.isRoot = root;
        return info;
    }

    private Widget initRoot(boolean root) throws Exception {
        engine.initRootWidget(info("A6000", root));
        // The private widgetManager field is read by reflection because tests need the Widget
        // object itself, to read its received log and to set its busy flag. The field is read only
        // after initRootWidget has run.
        Field field = WindowEngine.class.getDeclaredField("widgetManager");
        field.setAccessible(true);
        return (Widget) field.get(engine);
    }

    @Test
    public void oneEnginePerActivityUntilDestroyed() throws Exception {
        // getOrCreate(null) gives null rather than an engine. An Activity that never asked for an
        // engine has none until getOrCreate is called for it.
        assertNull(WindowEngine.getOrCreate(null));
        Activity other = Robolectric.buildActivity(Activity.class).get();
        assertNull(WindowEngine.getExisting(other));
        assertSame(engine, WindowEngine.getOrCreate(activity));
        assertSame(engine, WindowEngine.getExisting(activity));
        WindowEngine never = WindowEngine.getOrCreate(other);
        assertNotSame(engine, never);
        // destroy takes the engine out of the per-Activity lookup, so getExisting returns null
        // again.
        never.destroy();
        assertNull(WindowEngine.getExisting(other));

        Widget widget = initRoot(true);
        // destroy clears the suspended mark, sends exactly one destroy to the widget and releases
        // resources once, as the release count rising by exactly one shows.
        WindowEngine.markSuspended();
        int released = ResourceManager.getInstance().getReleaseCount();
        engine.destroy();
        assertFalse(WindowEngine.isSuspended());
        assertEquals(List.of("destroy"), widget.received);
        assertEquals(released + 1, ResourceManager.getInstance().getReleaseCount());
        assertNull(WindowEngine.getExisting(activity));
    }

    @Test
    public void rootWidgetIsInitializedOnce() throws Exception {
        assertFalse(engine.isPageLoaded());
        initRoot(true);
        // The second initRootWidget is ignored. The root stays A6000, and the root flag from the
        // first call stays set even though B7000 is not a root.
        engine.initRootWidget(info("B7000", false));
        assertEquals("A6000", engine.getRootWidgetInfo().id);
        assertTrue(engine.isRootFlagSet());
        assertTrue(engine.isPageLoaded());
    }

    @Test
    public void urlIsCachedUntilTheWindowIsReadyThenLoadedOnce() throws Exception {
        Widget widget = initRoot(true);
        engine.setListener(listener);
        // Before onWindowReady the URL is only held, so nothing reaches a window yet.
        engine.loadUrlWhenReady("https://m.example/auth");
        assertTrue(widget.received.isEmpty());
        engine.onWindowReady();
        // The second onWindowReady loads nothing more, so the held URL is used only once, but the
        // listener still hears onLoaded twice.
        engine.onWindowReady();
        // The URL goes into the window named msmAuth with reload set. The Widget then calls back
        // onPageStarted and onPageFinished, which reach the listener as onPageIcon (with a null
        // icon) and onPageUrl.
        assertEquals(List.of("load msmAuth https://m.example/auth reload"), widget.received);
        assertEquals(List.of("onPageIcon [window msmAuth, https://m.example/auth, null]",
                "onPageUrl [window msmAuth, https://m.example/auth]", "onLoaded", "onLoaded"), heard);
        // Once the window is ready, a new URL loads at once without waiting for another
        // onWindowReady.
        engine.loadUrlWhenReady("https://m.example/next");
        assertEquals("load msmAuth https://m.example/next reload", widget.received.get(1));
        assertFalse(FloatBox.getInstance(activity).isShown());
        // With APPCan busy, onWindowReady also shows the float box, in debug mode.
        APPCan.setBusy(true);
        engine.onWindowReady();
        assertTrue(FloatBox.getInstance(activity).isShown());
        assertTrue(FloatBox.getInstance(activity).debug);
    }

    @Test
    public void callsReachTheWidgetsOnceTheRootExists() throws Exception {
        // Before a root exists these calls have no widget to reach, and onKeyDown reports the key
        // as not handled.
        engine.onPause();
        engine.evaluateScript("main", null, "x()");
        assertFalse(engine.onKeyDown(4));
        Widget widget = initRoot(true);
        engine.setListener(listener);
        // While the network monitor is busy, pause and resume also pause and resume the float box.
        NetworkMonitor.getInstance().setBusy(true);
        engine.onPause();
        assertTrue(FloatBox.getInstance(activity).paused);
        engine.onResume();
        assertFalse(FloatBox.getInstance(activity).paused);
        engine.handleNewIntent("com.caller", new Intent());
        engine.onNetworkChanged(false, "none");
        engine.onIntent(new Intent("open"));
        engine.onPackageResult(true, new UpdatePackage());
        // Each call below reaches the widget once, in call order. fireNamedEvent turns the name
        // resume into event type 1 through EventNames, because resume is at index 1 of its list,
        // and passes the JSON along as the extra.
        engine.onKeyEvent(4, true);
        engine.onKeyDown(4);
        engine.onDataReceived("payload");
        engine.onWidgetLoaded(info("B7000", false));
        engine.sendCommand(null, false);
        engine.attachWidget(new Widget2());
        engine.evaluateScript("main", "frame", "x()");
        EventContext event = new EventContext(new CoreWebView("main"), "tap");
        event.eventType = 9;
        // dispatchEvent is the only call here that the listener also hears, as onViewEvent with
        // the window, type 9 and a null extra.
        engine.dispatchEvent(new CoreWebView("main"), event);
        engine.fireNamedEvent("resume", new JSONObject().put("from", "native"));
        assertEquals(List.of("pause", "resume", "newIntent com.caller", "network false none", "intent open",
                "package true", "keyEvent 4 true", "keyDown 4", "data payload", "widget B7000 file:///B7000/index.html",
                "command false", "attach", "script main frame x()", "event 9 null", "event 1 {\"from\":\"native\"}"),
                widget.received);
        assertEquals(List.of("onViewEvent [window main, 9, null]"), heard);
    }

    @Test
    public void wifiDebugSendsACommandOnlyWhenNotBusy() throws Exception {
        Widget widget = initRoot(true);
        // This first call comes while the widget is not busy, so it sends an immediate command at
        // once. Both URLs are loaded as wifidebug widgets only after the main looper runs, which
        // is why they show up after idle().
        engine.showWifiDebug("http://127.0.0.1:8080/A6000/index.html");
        widget.busy = true;
        // With the widget busy, this second call sends no command but its load is still queued.
        engine.showWifiDebug("http://127.0.0.1:8080/A6000/next.html");
        assertEquals(List.of("command true"), widget.received);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("command true", "widget wifidebug http://127.0.0.1:8080/A6000/index.html",
                "widget wifidebug http://127.0.0.1:8080/A6000/next.html"), widget.received);
    }

    @Test
    public void floatBoxShowsAndActsByTheBusyRules() throws Exception {
        Widget widget = initRoot(true);
        FloatBox box = FloatBox.getInstance(activity);
        // showFloatBox stores the root widget's id and the image path on the box.
        engine.showFloatBox(3, "float.png", false);
        assertTrue(box.isShown());
        assertEquals("A6000", box.widgetId);
        assertEquals("float.png", box.imgPath);
        // Of these three taps, two send a non-immediate command. Only the tap made with APPCan
        // busy and the widget not busy returns true.
        assertFalse(box.tap());
        APPCan.setBusy(true);
        assertTrue(box.tap());
        widget.busy = true;
        assertFalse(box.tap());
        assertEquals(List.of("command false", "command false"), widget.received);
        // dismissFloatBox leaves the box shown while APPCan is busy, and hides it only after busy
        // is cleared.
        engine.dismissFloatBox();
        assertTrue(box.isShown());
        APPCan.setBusy(false);
        engine.dismissFloatBox();
        assertFalse(box.isShown());
    }

    @Test
    public void engineCallbacksReachTheListenerOrFallBack() throws Exception {
        initRoot(true);
        CoreWebView view = new CoreWebView("main");
        // With no listener set these all answer false, and the content size is 0 until a root
        // layout is set. After that the size is the layout's own, 320 by 480 here.
        assertFalse(engine.shouldInterceptUrl(view, "https://a.example"));
        assertFalse(engine.onModuleCall(view, null));
        assertFalse(engine.isCloseAllowed());
        assertEquals(0, engine.getContentHeight(true));
        FrameLayout root = new FrameLayout(activity);
        root.layout(0, 0, 320, 480);
        engine.setRootLayout(root);
        assertEquals(480, engine.getContentHeight(true));
        assertEquals(320, engine.getContentWidth(true));
        // Reporting an error without a listener must not throw.
        engine.onReceivedError("no listener");

        engine.setListener(listener);
        // A listener's answer replaces the layout's size: the proxy's 42 comes back, not 480.
        assertEquals(42, engine.getContentHeight(true));
        assertTrue(engine.shouldInvokeModule("host", "pay", "cb"));
        engine.onTitleChanged(view, "Pay");
        // The listener gets onOrientationChanged with a null first argument and the orientation 1,
        // as the heard log shows.
        engine.onOrientationChanged(1);
        engine.onReceivedError("net::ERR");
        assertEquals(List.of("getHeight [true]", "shouldInvoke [host, pay, cb]", "onTitle [window main, Pay]",
                "onOrientation [null, 1]", "onError [net::ERR]"), heard);

        // An engine whose root widget is not a root (B7000, root false) never passes
        // onReceivedError to its listener, so heard stays empty.
        WindowEngine child = WindowEngine.getOrCreate(Robolectric.buildActivity(Activity.class).get());
        child.initRootWidget(info("B7000", false));
        child.setListener(listener);
        heard.clear();
        child.onReceivedError("net::ERR");
        assertTrue(heard.isEmpty());
    }

    @Test
    public void oneActivityResultCallbackIsPendingAndDeliveredOnce() {
        engine.setListener(listener);
        List<Integer> results = new ArrayList<>();
        // Only one activity-result callback may wait at a time. The second start returns false
        // while the first is pending, and the listener is called only once, for the first start.
        assertTrue(engine.startActivityForResult((req, res, data) -> results.add(req), new Intent(), 7, true));
        assertFalse(engine.startActivityForResult((req, res, data) -> results.add(-req), new Intent(), 8, true));
        assertEquals(1, heard.size());
        // The result for request 7 reaches its callback. Request 8 was refused, so its result goes
        // nowhere and results stays [7].
        engine.onActivityResult(7, Activity.RESULT_OK, null);
        engine.onActivityResult(8, Activity.RESULT_OK, null);
        assertEquals(List.of(7), results);
    }

    @Test
    public void appParamIsEmptyJsonUntilSet() {
        // getAppParam gives the text {} until setAppParam stores a string, and then returns that
        // string as given.
        assertEquals("{}", engine.getAppParam());
        engine.setAppParam("{\"from\":\"push\"}");
        assertEquals("{\"from\":\"push\"}", engine.getAppParam());
    }

    @Test
    public void statusBarIsImmersiveForTheBusyRootFromApi19() throws Exception {
        Widget widget = initRoot(true);
        // Immersive mode needs both APPCan busy and Platform.SDK_INT of at least 19; at 18 it
        // stays off even when busy. Every applyStatusBarStyle call asks the widget to update its
        // style once, whatever the outcome.
        APPCan.setBusy(true);
        engine.applyStatusBarStyle();
        assertTrue(StatusBarHelper.isImmersive());
        APPCan.setBusy(false);
        engine.applyStatusBarStyle();
        assertFalse(StatusBarHelper.isImmersive());
        APPCan.setBusy(true);
        Platform.SDK_INT = 18;
        engine.applyStatusBarStyle();
        assertFalse(StatusBarHelper.isImmersive());
        assertEquals(List.of("updateStyle", "updateStyle", "updateStyle"), widget.received);
    }

    @Test
    public void systemAppInfoAndUrlOverridingGoThroughTheEngineHelpers() throws Exception {
        // SystemInfo must be given a context first, because getAppInfo reads the package name
        // through it.
        SystemInfo.getInstance().init(activity);
        assertEquals(Build.VERSION.RELEASE, new JSONObject(engine.getSystemInfo()).getString("systemVersion"));
        assertEquals("com.dorrobex.moduleDemo", new JSONObject(engine.getAppInfo()).getString("packageName"));
        // An https URL is left to the page. A tel: URL is handed to the system as an ACTION_VIEW
        // Intent and reported as overridden.
        assertFalse(engine.shouldOverrideUrl("https://m.example/pay"));
        assertTrue(engine.shouldOverrideUrl("tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }
}
