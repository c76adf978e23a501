/*
 * Keeps one page engine per Activity in a static table and forwards that Activity's lifecycle,
 * intent, network, key and event calls to a widget manager. The widget manager exists only after
 * initRootWidget, and most forwarding methods do nothing until then. Web view callbacks marked
 * with InstanceMethod are passed to an optional EngineListener, and they return false or do
 * nothing when no listener is set. onWindowReady sets the ready flag and loads a URL that
 * loadUrlWhenReady cached earlier. A float box overlay is shown, paused or kept depending on
 * whether the network monitor or the app reports busy.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.FrameLayout;

import com.uzmap.pkg.common.ui.StatusBarHelper;
import com.uzmap.pkg.common.url.EngineHelper;
import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.uzapp.APPCan;
import com.uzmap.pkg.uzcore.annotation.InstanceMethod;
import com.uzmap.pkg.uzcore.external.Platform;
import com.uzmap.pkg.uzcore.external.view.CustomView;
import com.uzmap.pkg.uzcore.external.view.FloatBox;
import com.uzmap.pkg.uzcore.resource.ResourceManager;
import com.uzmap.pkg.uzcore.uzmodule.UZActivityResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.args.EventContext;
import com.uzmap.pkg.uzcore.uzmodule.args.LoadArgs;
import com.uzmap.pkg.uzcore.uzmodule.args.OpenArgs;
import com.uzmap.pkg.uzcore.widget.WidgetInfo;
import com.uzmap.pkg.uzkit.update.UpdatePackage;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 代表一个完整的页面引擎类，可以加载页面以及桥接到JS代码执行。
 * */
public class WindowEngine {
    /**
     * One engine per Activity, keyed by the Activity instance. An entry stays here until destroy()
     * runs on that engine.
     */
    private static Hashtable<Activity, WindowEngine> sEngines = new Hashtable<Activity, WindowEngine>();

    /**
     * Shared instance from SystemInfo.getInstance(); getSystemInfo and getAppInfo return its
     * strings.
     */
    private SystemInfo systemInfo;

    /**
     * Holds at most one pending result callback. startActivityForResult stores one only while this
     * is null, and onActivityResult clears it after the first delivery, so a second request made
     * before a result arrives is neither stored nor passed to the listener.
     */
    private UZActivityResult activityResultCallback;

    /**
     * Receives the web view and window callbacks; when it is null, boolean callbacks return false
     * and void ones do nothing.
     */
    private EngineListener listener;

    /**
     * Set only by onWindowReady and never cleared in this class; it decides whether
     * loadUrlWhenReady loads now or caches the URL.
     */
    private boolean ready;

    private Activity activity;

    /**
     * Created by initRootWidget; while it is null, the lifecycle, event and command methods return
     * without effect.
     */
    private Widget widgetManager;

    private FrameLayout rootLayout;

    /**
     * Static, so one flag covers every engine; destroy clears it through markResumed.
     */
    private static boolean sSuspended;

    protected EngineHelper urlHandler;

    /**
     * Private, so instances come only from getOrCreate, which also registers them in sEngines.
     */
    private WindowEngine(Activity activity) {
        this.activity = activity;
        systemInfo = SystemInfo.getInstance();

        // The URL helper is initialized with the Activity, and shouldOverrideUrl defers to it.
        urlHandler = new EngineHelper();
        urlHandler.init(activity);
    }

    /**
     * Returns null for a null Activity. Otherwise it reuses the registered engine, so repeated
     * calls with the same Activity return the same instance until destroy removes it.
     */
    public static WindowEngine getOrCreate(Activity activity) {
        if (activity == null) return null;
        WindowEngine engine = sEngines.get(activity);
        if (engine == null) {
            engine = new WindowEngine(activity);
            sEngines.put(activity, engine);
        }
        return engine;
    }

    /**
     * Lookup only: unlike getOrCreate it never creates or registers an engine, and it returns null
     * when none exists.
     */
    public static WindowEngine getExisting(Activity activity) {
        if (activity == null) return null;
        return sEngines.get(activity);
    }

    public void initRootWidget(WidgetInfo rootWidgetInfo) {
        // The guard makes repeat calls no-ops, so the first WidgetInfo passed is kept and later
        // ones are ignored.
        if (widgetManager == null) {
            widgetManager = new Widget(this);
            widgetManager.loadRootWidget(rootWidgetInfo);
        }
    }

    public void setRootLayout(FrameLayout rootlayout) {
        this.rootLayout = rootlayout;
    }

    public FrameLayout getRootLayout() {
        return rootLayout;
    }

    public void setListener(EngineListener listener) {
        this.listener = listener;
    }

    /**
     * 判断当前window是否为应用的root
     * */
    public boolean isRootFlagSet() {
        // Reads isRoot from the root widget info, so initRootWidget must have run first.
        return getRootWidgetInfo().isRoot;
    }

    public boolean isCustomEngineActive() {
        // True when either the network monitor or the app reports busy. This one test drives the
        // immersive status bar, float box pause, resume and dismissal, and the result of the float
        // box action.
        return isNetworkBusy() || isAppBusy();
    }

    public boolean isAppBusy() {
        return APPCan.isBusy();
    }

    public boolean isNetworkBusy() {
        return NetworkMonitor.getInstance().isBusy();
    }


    public Activity getActivity() {
        return activity;
    }

    public static void markSuspended() {
        sSuspended = true;
    }

    public static void markResumed() {
        sSuspended = false;
    }

    public static boolean isSuspended() {
        return sSuspended;
    }

    public WidgetInfo getRootWidgetInfo() {
        return widgetManager.getRootWidgetInfo();
    }


    public void applyStatusBarStyle() {
        if (widgetManager != null) {
            widgetManager.updateStyle();

            // The status bar is changed only on KitKat and above. For example, a root window while
            // the network is busy gets setImmersive(true), and a non-root window gets false.
            if (Platform.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (isRootFlagSet() && isCustomEngineActive()) {
                    StatusBarHelper.setImmersive(true);
                } else {
                    StatusBarHelper.setImmersive(false);
                }
            }

        }
    }

    /**
     * Order: clear the global suspended flag, tear down widgets, release the shared resource
     * manager, then unregister. Only the unregistering is done if the root widget was never initialized.
     */
    public void destroy() {
        if (widgetManager != null) {
            markResumed();
            widgetManager.destroy();

            ResourceManager.getInstance().release();
        }
        sEngines.remove(activity);
    }


    /**
     * 根组件是否已经准备好
     * */
    public final boolean isReady() {
        return ready;
    }


    /**
     * 是否loaded状态，即可以执行js操作了
     */
    public final boolean isPageLoaded() {
        // Reports false until the root widget exists, so callers can test it before
        // initRootWidget.
        return widgetManager == null ? false : widgetManager.isLoaded();
    }

    public final void onPause() {
        if (widgetManager != null) {
            widgetManager.onPause();

            // The float box is paused only while the busy condition holds, which matches the check
            // in onResume.
            if (isCustomEngineActive()) {
                FloatBox.getInstance(activity).onPause();
            }
        }
    }


    public final void onResume() {
        if (widgetManager != null) {
            widgetManager.onResume();

            if (isCustomEngineActive()) {
                FloatBox.getInstance(activity).onResume();
            }
        }
    }


    public final void handleNewIntent(String callingPackage, Intent intent) {
        if (widgetManager != null) {
            widgetManager.handleNewIntent(callingPackage, intent);
        }
    }


    /**
     * 网络切换通知
     */
    public final void onNetworkChanged(boolean connected, String type) {
        if (widgetManager != null) {
            widgetManager.onNetworkChanged(connected, type);
        }
    }


    public final void onIntent(Intent intent) {
        if (widgetManager != null) {
            widgetManager.onIntent(intent);
        }
    }


    public final void onPackageResult(boolean success, UpdatePackage lastPackage) {
        if (widgetManager != null) {
            widgetManager.onPackageResult(success, lastPackage);
        }
    }


    public final void dispatchEvent(CoreWebView view, EventContext eventContext) {
        // Widgets get the event first; the listener is told afterwards, and only when a widget
        // manager exists.
        if (widgetManager != null) {
            widgetManager.dispatchEvent(eventContext);
            if (listener != null) {
                listener.onViewEvent(view, eventContext.eventType, eventContext.getExtra());
            }
        }
    }

    final void evaluateScript(String winName, String frameName, final String script) {
        if (widgetManager != null) {
            widgetManager.evaluateScript(winName, frameName, script);
        }
    }

    final void fireEvent(int event, JSONObject extra) {
        if (widgetManager != null) {
            // Builds an event with null constructor arguments that carries only the type and
            // extra. Unlike dispatchEvent, it goes to the widgets but is not reported to the
            // listener.
            EventContext ctx = new EventContext(null, null);
            ctx.eventType = event;
            ctx.extra = extra;
            widgetManager.dispatchEvent(ctx);
        }
    }


    public final void fireNamedEvent(String eventName, JSONObject extra) {
        // Converts the event name to its numeric type through EventNames.getType before
        // dispatching.
        fireEvent(EventNames.getType(eventName), extra);
    }


    //缓存url，当window初始化之后马上加载
    private String pendingUrl;

    /**
     * 如果widget还未好，则先缓存，否则立即尝试加载，
     * */
    public final void loadUrlWhenReady(String assignUrl) {
        // Before onWindowReady only the latest URL is kept. For example, calls with A and then B
        // before ready leave only B, which is loaded once the window is ready.
        if (!isReady()) {
            pendingUrl = assignUrl;
        } else {
            // Once ready, the URL loads under the fixed name "msmAuth" with reload on, bounces off
            // and editing allowed; prepare() runs before the args go to the widget manager.
            LoadArgs args = new LoadArgs();
            args.name = "msmAuth";
            args.url = assignUrl;
            args.bounces = false;
            args.reload = true;
            args.allowEdit = true;
            args.prepare();
            widgetManager.load(args);
        }
    }

    public final void showWifiDebug(final String url) {
        // Sends an immediate null command only when the window is not busy. The load of the
        // WidgetInfo built from the URL with "wifidebug" is posted to the main thread, so it runs
        // after this call returns.
        if (!isWindowBusy()) {
            sendCommand(null, true);
        }
        MainThread.post(new Runnable() {

            @Override
            public void run() {
                onWidgetLoaded(WidgetInfo.fromUrl(url, "wifidebug"));
            }

        });
    }

    public void onKeyEvent(int keyCode, boolean longPress) {
        if (widgetManager != null) {
            widgetManager.onKeyEvent(keyCode, longPress);
        }
    }


    public void onDataReceived(Object extra) {
        if (widgetManager != null) {
            widgetManager.onDataReceived(extra);
        }
    }


    public boolean onKeyDown(int keyCode) {
        // Returns false when no widget manager exists, meaning the key was not consumed.
        return widgetManager == null ? false : widgetManager.onKeyDown(keyCode);
    }


    public void onWidgetLoaded(WidgetInfo wgtInfo) {
        if (widgetManager != null) {
            widgetManager.loadWidget(wgtInfo);
        }
    }

    public void sendCommand(OpenArgs args, boolean immediate) {
        if (widgetManager != null) {
            widgetManager.sendCommand(args, immediate);
        }
    }


    protected void attachWidget(Widget2 widget) {
        if (widgetManager != null) {
            widgetManager.attachWidget(widget);
        }
    }



    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // One-shot callback: it is cleared after delivery, so later results for any request code
        // are dropped until startActivityForResult registers a new one.
        if (activityResultCallback != null) {
            activityResultCallback.onActivityResult(requestCode, resultCode, data);
            activityResultCallback = null;
        }
    }

    private String appParam;

    /**
     * 获取应用参数
     */
    public final String getAppParam() {
        // Falls back to "{}" so callers get a JSON object string even when nothing was set.
        return appParam != null ? appParam : "{}";
    }

    public final void setAppParam(String appParam) {
        this.appParam = appParam;
    }


    public boolean isWindowBusy() {
        return widgetManager.isBusy();
    }


    public void showFloatBox(final int duration, final String imgPath, boolean debug) {
        // The float box comes from getInstance for this Activity, and each call sets its content,
        // action handler, state and debug flag again.
        FloatBox floatBox = FloatBox.getInstance(activity);
        floatBox.setContent(duration, imgPath);
        floatBox.setFloatBoxContext(new FloatBox.FloatBoxContext() {

            @Override
            public boolean onAction() {
                // Outcomes of onAction: while busy with the window busy, it returns false and
                // sends nothing. While busy with the window free, it sends a command and returns
                // true. When not busy, it sends a command and returns false.
                if (isCustomEngineActive()) {
                    if (isWindowBusy()) {
                        return false;
                    } else {
                        sendCommand(null, false);
                        return true;
                    }
                } else {
                    sendCommand(null, false);
                    return false;
                }
            }

        });

        // State comes from the app busy flag and the root widget id; show runs only when the box
        // is not already shown, so repeated calls do not show it twice.
        floatBox.setState(isAppBusy(), getRootWidgetInfo().id);
        floatBox.setDebug(debug);
        if (!floatBox.isShown()) {
            floatBox.show();
        }

    }

    public void dismissFloatBox() {
        // Dismissal is skipped while the network or app is busy, so the box stays up in that
        // state.
        if (!isCustomEngineActive()) {
            FloatBox.getInstance(activity).dismiss();
        }
    }


    @InstanceMethod
    public final String getSystemInfo() {
        return systemInfo.getSystemInfo();
    }


    @InstanceMethod
    public final String getAppInfo() {
        return systemInfo.getAppInfo();
    }


    @InstanceMethod
    public final boolean shouldOverrideUrl(String url) {
        // Lets the helper decide whether the web view should override this URL.
        return urlHandler.shouldOverride(url);
    }


    @InstanceMethod
    public final void onReceivedError(String error) {
        // Errors reach the listener only for the root window; other windows drop them.
        if (listener != null && isRootFlagSet()) {
            listener.onError(error);
        }
    }

    @InstanceMethod
    public final void onProgressChanged(CoreWebView view, int newProgress) {
        if (listener != null) {
            // The listener receives the view's WebViewProvider rather than the CoreWebView itself,
            // as in the other page callbacks.
            listener.onProgress(view.getProvider(), newProgress);
        }
    }


    @InstanceMethod
    public final void onPageStarted(CoreWebView view, String url, Bitmap favicon) {
        if (listener != null) {
            listener.onPageIcon(view.getProvider(), url, favicon);
        }
    }


    @InstanceMethod
    public final void onPageFinished(CoreWebView view, String url) {
        if (listener != null) {
            listener.onPageUrl(view.getProvider(), url);
        }
    }


    @InstanceMethod
    public final boolean shouldInterceptUrl(CoreWebView view, String url) {
        return listener != null ?
                listener.shouldIntercept(view.getProvider(), url) : false;
    }

    @InstanceMethod
    public final boolean shouldInvokeModule(String host, String module, String api) {
        return listener != null ?
                listener.shouldInvoke(host, module, api) : false;
    }


    @InstanceMethod
    public final boolean onModuleCall(CoreWebView view, UZModuleContext moduleContext) {
        return listener != null ?
                listener.onModuleRequest(view.getProvider(), moduleContext) : false;
    }


    @InstanceMethod
    public final void onTitleChanged(CoreWebView view, String title) {
        if (listener != null) {
            listener.onTitle(view.getProvider(), title);
        }
    }


    @InstanceMethod
    public final void onWindowReady() {
        // Ready is set before the cached URL is replayed, so loadUrlWhenReady takes the load
        // branch instead of caching again; pendingUrl is cleared afterwards.
        ready = true;
        if (pendingUrl != null) {
            loadUrlWhenReady(pendingUrl);
            pendingUrl = null;
        }
        if (listener != null) {
            listener.onLoaded();
        }

        if (isCustomEngineActive()) {
            // When busy, the float box is shown with zero duration, no image and debug on.
            showFloatBox(0, null, true);
        }
    }


    @InstanceMethod
    public final boolean onExit(boolean silent) {
        return listener != null ? listener.onSilentExit(silent) : false;
    }


    @InstanceMethod
    public final boolean onCustomAction(String url) {
        return listener != null ? listener.onUrl(url) : false;
    }


    @InstanceMethod
    public final boolean onOrientationRequest(CustomView view, int requestedOrientation) {
        return listener != null ? listener.onOrientation(view, requestedOrientation) : false;
    }


    @InstanceMethod
    public final void onWindowClosed() {
        if (listener != null) {
            listener.onClose();
        }
    }


    @InstanceMethod
    public final void onOrientationChanged(int orientation) {
        if (listener != null) {
            // Reuses the listener's onOrientation with a null view, which tells an orientation
            // change apart from a request made by a CustomView.
            listener.onOrientation(null, orientation);
        }
    }


    @InstanceMethod
    public final void onFullScreenChanged(boolean fullScreen) {
        if (listener != null) {
            listener.onFullScreen(fullScreen);
        }
    }


    @InstanceMethod
    public final void onKeepScreenOn(boolean keep) {
        if (listener != null) {
            listener.onKeepScreen(keep);
        }
    }


    @InstanceMethod
    public boolean onAlert(String title, String msg, String btnText) {
        return listener != null ?
                listener.onAlertRequest(title, msg, btnText) : false;
    }


    @InstanceMethod
    public boolean onTransition(boolean force, AnimationPair animPair) {
        return listener != null ?
                listener.onAnimate(force, animPair) : false;
    }


    @InstanceMethod
    public boolean onEvent(int eventType) {
        return listener != null ?
                listener.onEventType(eventType) : false;
    }


    @InstanceMethod
    public boolean onSecureChanged(boolean secure) {
        return listener != null ?
                listener.onSecure(secure) : false;
    }


    @InstanceMethod
    public boolean isCloseAllowed() {
        return listener != null ?
                listener.isClosable() : false;
    }


    @InstanceMethod
    public boolean startActivityForResult(
            UZActivityResult callback, Intent intent, int requestCode, boolean needResult) {

        // Returns the listener's answer. It returns false when a callback is already pending,
        // because the request is then ignored entirely, and also when no listener is set. A null
        // callback leaves the slot empty but still asks the listener.
        boolean deny = false;
        if (activityResultCallback == null) {
            if (callback != null) {
                activityResultCallback = callback;
            }
            if (listener != null) {
                deny = listener.onResultIntent(intent, requestCode, needResult);
            }
        }

        return deny;
    }


    @InstanceMethod
    public final int getContentHeight(boolean todip) {
        // The listener's value takes precedence; otherwise the root layout's pixel height is used
        // with todip ignored, or 0 when neither exists.
        return listener != null ? listener.getHeight(todip) :
                rootLayout != null ? rootLayout.getHeight() : 0;
    }


    @InstanceMethod
    public final int getContentWidth(boolean todip) {
        // Same fallback order as getContentHeight: listener, then root layout width in pixels,
        // then 0.
        return listener != null ? listener.getWidth(todip) :
                rootLayout != null ? rootLayout.getWidth() : 0;
    }


    /**
     * 页面引擎事件通知监听接口
     */
    public interface EngineListener {

        void onProgress(WebViewProvider provider, int progress);

        void onPageUrl(WebViewProvider provider, String url);

        boolean onKeyPressed(int keyCode);

        boolean onFullScreen(boolean fullscreen);

        boolean onKeepScreen(boolean on);

        boolean onUrl(String url);

        void onError(String msg);

        boolean shouldIntercept(WebViewProvider provider, String url);

        boolean onModuleRequest(WebViewProvider provider, final UZModuleContext moduleContext);

        void onLoaded();

        boolean onClose();

        void onPageIcon(WebViewProvider provider, String url, Bitmap favicon);

        boolean onAnimate(boolean force, AnimationPair animPair);

        void onTitle(WebViewProvider provider, String title);

        boolean onAlertRequest(String title, String message, String okButton);

        /**
         * Unlike most page callbacks, this one receives the raw CoreWebView together with the
         * event type and extra.
         */
        void onViewEvent(CoreWebView view, int type, Object data);

        boolean onEventType(int type);

        boolean isClosable();

        /**
         * Called by onOrientationRequest with the requesting view and by onOrientationChanged with
         * a null view.
         */
        boolean onOrientation(CustomView view, int orientation);

        boolean onSilentExit(boolean silent);

        boolean onSecure(boolean secure);

        /**
         * Its return value is passed back by startActivityForResult as that call's result.
         */
        boolean onResultIntent(Intent intent, int requestCode, boolean needResult);

        int getHeight(boolean todip);

        int getWidth(boolean todip);

        boolean shouldInvoke(String host, String module, String api);

    }

}
