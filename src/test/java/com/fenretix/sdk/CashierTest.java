/*
 * Exercises FenretixPayUtil and FenretixPayActivity under Robolectric. setUp registers a
 * main-looper handler that copies every result message into messages. open calls pay, builds the
 * cashier from the started Intent, takes the WebView, close button and WebViewClient from its
 * layout, and reports the first page finished. status idles the looper and expects exactly one
 * message whose JSON status and what code agree. The tests drive page events, keys, the JavaScript
 * interface and the close button, then read the result or the view state.
 */
package com.fenretix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import pay.channel.PayChannel;
import pay.type.PayType;

@RunWith(RobolectricTestRunner.class)
public class CashierTest {

    private static final String CALLBACK = "https://shop.example/paid";
    private static final String CASHIER = "https://cashier.example/receipt/index";

    private final List<Message> messages = new ArrayList<>();
    private FenretixPayUtil payUtil;
    private FenretixPayActivity cashier;
    private WebView webView;
    private WebViewClient client;
    private View closeButton;

    @Before
    public void setUp() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        payUtil = FenretixPayUtil.getInstance(caller);
        payUtil.registerHandleCallback(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message once handleMessage returns, so a copy is stored
                // rather than msg itself.
                messages.add(Message.obtain(msg));
            }
        });
    }

    private void open() {
        open("{\"redirectUrl\":\"" + CASHIER + "\"}");
    }

    /**
     * Each open consumes the Intent of its own pay and replaces the fields, so later checks use
     * the newest cashier.
     */
    private void open(String responseData) {
        payUtil.pay(responseData, CALLBACK);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity();
        cashier = Robolectric.buildActivity(FenretixPayActivity.class, intent).setup().get();
        // The content view's first child holds the cashier views: index 1 is the WebView and index
        // 2 the close button.
        ViewGroup root = (ViewGroup) ((ViewGroup) cashier.findViewById(android.R.id.content)).getChildAt(0);
        webView = (WebView) root.getChildAt(1);
        closeButton = root.getChildAt(2);
        client = shadowOf(webView).getWebViewClient();
        // Reports the cashier page as finished, as a real load would, before the test fires its
        // own events.
        client.onPageFinished(webView, CASHIER);
    }

    private int status() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one message per pay; a second one would fail here.
        assertEquals(1, messages.size());
        Message msg = messages.remove(0);
        // SUCCESS maps to 0 and anything else to 1; msg.what must then equal
        // PayStatusNotifier.codes at that index, tying the what code to the JSON status.
        int status = new JSONObject((String) msg.obj).getString("status").equals("SUCCESS") ? 0 : 1;
        assertEquals(PayStatusNotifier.codes[status], msg.what);
        return status;
    }

    @Test
    public void payOpensTheCashierOnTheRedirectUrl() {
        open();
        assertEquals(CASHIER, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, closeButton.getVisibility());
        assertFalse(cashier.isFinishing());
        // A bare redirect URL, not wrapped in JSON, still opens the cashier on that URL.
        open(CASHIER);
        assertEquals(CASHIER, shadowOf(webView).getLastLoadedUrl());
        assertFalse(cashier.isFinishing());
    }

    @Test
    public void callbackPageSucceedsAndErrorPagesFail() throws Exception {
        open();
        // A URL that starts with CALLBACK, even with a query added, finishes the cashier with
        // status 0.
        client.onPageStarted(webView, CALLBACK + "?order=1", null);
        assertTrue(cashier.isFinishing());
        assertEquals(0, status());
        open();
        // Returning true means the error page is not loaded, and the payment is reported failed.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://cashier.example/error/page/E42"));
        assertEquals(1, status());
        open();
        // A load error also fails with status 1.
        client.onReceivedError(webView, -2, "host lookup", CASHIER);
        assertEquals(1, status());
    }

    @Test
    public void emptyInputFailsAtOnce() throws Exception {
        // Empty response data, and then a null callback, each fail at once without starting the
        // cashier.
        payUtil.pay("", CALLBACK);
        assertEquals(1, status());
        payUtil.pay("{\"redirectUrl\":\"" + CASHIER + "\"}", null);
        assertEquals(1, status());
        assertNull(shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity());
    }

    @Test
    public void pageDialogHidesTheCloseButtonAndBackClosesIt() throws Exception {
        open();
        FenretixPayActivity.WebAppInterface js = (FenretixPayActivity.WebAppInterface)
                shadowOf(webView).getJavascriptInterface("androidInterface");
        // A dialog opened by the page hides the close button.
        js.setShowDialog("open", "bank'list");
        assertEquals(View.GONE, closeButton.getVisibility());
        assertTrue(cashier.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Back with a dialog open asks the page to close it by name; the name goes inside double
        // quotes as given, single quote included.
        assertEquals("javascript:closeDialogForAndroid(\"bank'list\")", shadowOf(webView).getLastLoadedUrl());
        assertFalse(cashier.isFinishing());
        js.setShowDialog("close", "bank'list");
        assertEquals(View.VISIBLE, closeButton.getVisibility());
    }

    @Test
    public void backGoesBackThenClosesWithTheStatusAndOtherKeysDoNot() throws Exception {
        open();
        // Two history entries let the first back press call goBack instead of closing.
        shadowOf(webView).pushEntryToHistory(CASHIER);
        shadowOf(webView).pushEntryToHistory("https://cashier.example/receipt/bank");
        cashier.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(cashier.isFinishing());
        // Keys other than back leave the cashier open.
        cashier.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(cashier.isFinishing());
        // With no history left, back finishes the cashier with status 1.
        cashier.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(cashier.isFinishing());
        assertEquals(1, status());
    }

    @Test
    public void closeButtonClosesWithTheStatusAndHidesOnPayingPages() throws Exception {
        open();
        assertTrue(closeButton.performClick());
        assertTrue(cashier.isFinishing());
        assertEquals(1, status());
        open();
        // The close button hides on paymentSuccess, and a later dialog close does not bring it
        // back.
        client.onPageFinished(webView, "https://cashier.example/receipt/paymentSuccess");
        assertEquals(View.GONE, closeButton.getVisibility());
        ((FenretixPayActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("androidInterface"))
                .setShowDialog("close", "x");
        assertEquals(View.GONE, closeButton.getVisibility());
    }

    @Test
    public void payTypesAndChannelsShareTheirCodes() {
        for (PayType type : PayType.values()) {
            // PayChannel is indexed by PayType's ordinal, so both enums must list their constants
            // in the same order.
            assertEquals(type.getCode(), PayChannel.values()[type.ordinal()].getCode());
        }
        assertEquals("微信支付", PayType.WXPAY.getLabel());
    }
}
