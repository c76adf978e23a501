/*
 * Drives FenretixPayUtil end to end under Robolectric. A Handler on the main looper receives the
 * pay result. Pay starts FenretixPayActivity through an Intent, and cashierPage builds that
 * activity from the recorded Intent and pulls out its WebView. No real page loads, so the example
 * fires WebViewClient events by hand. It then idles the main looper so the posted result message
 * reaches the handler and is printed.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenretix.sdk.FenretixPayActivity;
import com.fenretix.sdk.FenretixPayUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The cashier SDK's start: registers a handler, calls pay, plays the cashier's web pages (once up to
 * the callback URL, once to an error page), and prints what the handler got.
 */
@RunWith(RobolectricTestRunner.class)
public class CashierExample {

    /**
     * The callback page counts as reached by its start: the first case opens this URL with a query
     * string added, and that still ends the payment.
     */
    private static final String CALLBACK = "https://shop.example/paid";

    private Activity caller;

    @Test
    public void run() {
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        FenretixPayUtil payUtil = FenretixPayUtil.getInstance(caller);
        payUtil.registerHandleCallback(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                System.out.println("handler got: what=" + msg.what + " obj=" + msg.obj);
            }
        });

        System.out.println("pay, the page goes on to the callback URL");
        payUtil.pay("{\"redirectUrl\":\"https://cashier.example/receipt/index?order=1001\"}", CALLBACK);
        WebView page = cashierPage();
        client(page).onPageStarted(page, CALLBACK + "?order=1001", null);
        // Robolectric's main looper runs posted messages only when idled, so this dispatches the
        // result message to the handler before the next case starts.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("\npay, the page goes to an error page");
        payUtil.pay("{\"redirectUrl\":\"https://cashier.example/receipt/index?order=1002\"}", CALLBACK);
        page = cashierPage();
        client(page).shouldOverrideUrlLoading(page, "https://cashier.example/error/page/E1002");
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("\npay without a callback URL");
        // An empty callback URL, and no cashier page is built here; only the looper is idled, so
        // whatever pay posts for this input gets printed.
        payUtil.pay("{\"redirectUrl\":\"https://cashier.example/receipt/index\"}", "");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebView cashierPage() {
        // Takes the Intent that pay recorded on the application; each call consumes one, so it
        // must follow exactly one pay.
        Intent intent = shadowOf(caller.getApplication()).getNextStartedActivity();
        FenretixPayActivity cashier = Robolectric.buildActivity(FenretixPayActivity.class, intent).setup().get();
        // The content view's first child holds the cashier views; index 1 of that group is the
        // WebView, and index 2 is the close button that CashierTest uses.
        ViewGroup root = (ViewGroup) ((ViewGroup) cashier.findViewById(android.R.id.content)).getChildAt(0);
        WebView page = (WebView) root.getChildAt(1);
        System.out.println("cashier opened on " + shadowOf(page).getLastLoadedUrl());
        return page;
    }

    private static WebViewClient client(WebView page) {
        // Robolectric keeps the client the activity installed, so page events can be fed to it
        // directly.
        return shadowOf(page).getWebViewClient();
    }
}
