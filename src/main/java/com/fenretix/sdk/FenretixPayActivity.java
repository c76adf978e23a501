/*
 * Hosts a payment page in a WebView and turns its navigation into a single result code.
 * parseIntent picks the start URL and the callback prefix from the intent. initViews then builds a
 * progress bar, the WebView and a hidden close button, and loads the page. PayWebViewClient
 * watches each URL: a callback-prefix match sets success, while an error-page URL or a load error
 * sets fail, and both end the activity. The close button, the back key and page script (through
 * WebAppInterface and ShowDialogTask) share the dialogOpen, dialogParam and showCloseButton flags,
 * and every exit runs finishWithResult.
 */
package com.fenretix.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class FenretixPayActivity extends Activity {
    private static final String REDIRECT_URL_KEY = "redirectUrl";
    private static final String OPEN_ACTION = "open";
    private static final String CLOSE_ACTION = "close";
    private static final String PAYMENT_SUCCESS_PATH = "/receipt/paymentSuccess";
    private static final String AJAX_LOADING_PATH = "/receipt/expressPay/ajax_loadPaymenting";
    private static final String EXPRESS_PAYMENTING_PATH = "/receipt/expressPay/expressPaymenting";
    private RelativeLayout rootLayout;
    private String callbackUrl;
    private String payUrl;
    private WebView webView;
    // 0: 支付成功, 1: 支付失败
    private int resultCode = PayStatusNotifier.fail;
    private View.OnClickListener closeClickListener = new CloseClickListener(this);
    ImageView closeButton;
    private WebChromeClient chromeClient = new ProgressChromeClient(this);
    ProgressBar progressBar;
    /**
     * Last param sent by page script; it is replayed to closeDialogForAndroid when back is
     * pressed.
     */
    String dialogParam;
    boolean dialogOpen = false;
    /**
     * Cleared on payment-in-progress and success pages, so neither the back-key dialog path nor
     * ShowDialogTask shows the close button there.
     */
    boolean showCloseButton = true;
    private int drawableId ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the view and clearing its clients before destroy stops further page callbacks
        // from reaching this activity. Any exception here is only printed.
        try {
            rootLayout.removeAllViews();
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.clearCache(true);
            webView.clearFormData();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void finishWithResult() {
        finish();
        PayStatusNotifier.postStatus(resultCode);
    }

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    private void initViews() {
        this.rootLayout = new RelativeLayout(this);
        LayoutParams rootLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootLp);
        {
            // A 5-pixel horizontal bar sits at the top, and the WebView's 5-pixel top margin keeps
            // the page below it.
            this.progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            LayoutParams pLp = new LayoutParams(LayoutParams.MATCH_PARENT, 5);
            progressBar.setLayoutParams(pLp);
            rootLayout.addView(progressBar);
        }
        {
            this.webView = new WebView(this);
            LayoutParams wLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            wLp.topMargin = 5;
            webView.setLayoutParams(wLp);
            rootLayout.addView(webView);
        }
        // 关闭按钮
        {
            this.closeButton = new ImageView(this);
            closeButton.setClickable(true);
            // 手机上关闭按钮显示区域为：45DP * 45DP
            int cWidth = dip2px(this, 45);
            int cHeight = cWidth;
            // 手机上叉子显示大小为：20DP * 20DP
            int nWidth = dip2px(this, 20);
            int nHeight = nWidth;
            LayoutParams lp = new LayoutParams(nWidth, nHeight);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            // Centers the 20dp icon inside a 45dp touch area, shifted down by the bar. At density
            // 3.0, cHeight is 135 and nHeight is 60, so the margin is (135 - 60) / 2 + 5 = 37 + 5
            // = 42 pixels, and rightMargin is 60.
            lp.topMargin = (cHeight - nHeight) / 2 + 5;
            lp.rightMargin = nWidth;
            closeButton.setLayoutParams(lp);
            closeButton.setOnClickListener(closeClickListener);
            rootLayout.addView(closeButton);
            closeButton.setVisibility(View.GONE);
        }
        setContentView(rootLayout);
        {
            WebSettings settings = webView.getSettings();
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setDefaultTextEncodingName("UTF-8");
            // Exposes setShowDialog to page script under the name androidInterface.
            webView.addJavascriptInterface(new WebAppInterface(), "androidInterface");
            webView.setWebChromeClient(chromeClient);
            webView.setWebViewClient(new PayWebViewClient());
            webView.loadUrl(payUrl);
        }
        {
            drawableId = this.getIntent().getIntExtra(FenretixPayUtil.DRAWABLE_ID_KEY, 0);
            Log.i("wiki","drawableId:"+drawableId);
            // The intent default is 0, so no image is set and the button stays hidden when no icon
            // id was passed.
            if (drawableId > 0) {
                closeButton.setImageResource(drawableId);
            }
        }
    }

    public int dip2px(Context context, float dipValue) {
        // Rounds to the nearest pixel: 45dp at density 2.0 gives 45 * 2.0 + 0.5 = 90.5, which is
        // cast to 90.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    private void parseIntent() {
        try {
            Intent intent = getIntent();
            {
                callbackUrl = intent.getStringExtra(FenretixPayUtil.PAY_CALLBACK_URL_KEY);
                // The raw responseData is the default pay URL and is kept as-is when it does not
                // parse as JSON.
                payUrl = intent.getStringExtra(FenretixPayUtil.RESPONSE_DATA_KEY);
            }
            {
                String responseData = intent.getStringExtra(FenretixPayUtil.RESPONSE_DATA_KEY);
                try {
                    JSONObject jsonObj = new JSONObject(responseData);
                    if (jsonObj.has(REDIRECT_URL_KEY)) {
                        payUrl = jsonObj.getString(REDIRECT_URL_KEY);
                    }
                } catch (JSONException e) {
                    // a plain pay URL
                }
            }
            // Missing or empty values call finishWithResult with the default fail code.
            if (payUrl == null || "".equals(payUrl) || callbackUrl == null || "".equals(callbackUrl)) {
                finishWithResult();
            }
        } catch (Exception e) {
            finishWithResult();
        }
    }

    /**
     * 匹配error页面地址
     */
    private boolean isErrorPage(String url) {
        // A URL ending in /error/page/E01 matches. One ending in /error/page/E-01, or with a
        // trailing slash, does not, because matches requires the whole URL to fit.
        Pattern p = Pattern.compile(".+/error/page/[0-9a-zA-Z]+$");
        Matcher m = p.matcher(url);
        return m.matches();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // Back first closes an open page dialog, then walks WebView history, and only then
                // ends the activity; an exception in either step falls through to finishing.
                if (showCloseButton && dialogOpen && dialogParam != null) {
                    webView.loadUrl("javascript:closeDialogForAndroid(" + toJsStringLiteral(dialogParam) + ")");
                    return true;
                }
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    class WebAppInterface {
        final FenretixPayActivity activity = FenretixPayActivity.this;

        @JavascriptInterface
        public void setShowDialog(String action, String param) {
            // JavascriptInterface calls arrive off the UI thread, so view changes are posted with
            // runOnUiThread; calls with null arguments, or made before the close button exists,
            // are ignored.
            if (action != null && param != null && closeButton != null) {
                runOnUiThread(new ShowDialogTask(this, action, param));
            }
        }
    }

    /**
     * Pay Web View Client
     */
    private class PayWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels that load rather than proceeding.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                // On these paths the close button is hidden and showCloseButton is cleared, which
                // also disables the back-key dialog path.
                if (url.contains(PAYMENT_SUCCESS_PATH) || url.contains(AJAX_LOADING_PATH)
                        || url.contains(EXPRESS_PAYMENTING_PATH)) {
                    if (closeButton != null) {
                        closeButton.setVisibility(View.GONE);
                    }
                    showCloseButton = false;
                } else {
                    // Other pages re-enable closing only when an icon was resolved; otherwise
                    // showCloseButton keeps its previous value.
                    if (closeButton != null && drawableId > 0) {
                        showCloseButton = true;
                        closeButton.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (url.startsWith(callbackUrl)) {
                resultCode = PayStatusNotifier.success;
                finishWithResult();
            } else if (isErrorPage(url)) {
                resultCode = PayStatusNotifier.fail;
                finishWithResult();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error reported here ends the activity with fail.
            resultCode = PayStatusNotifier.fail;
            finishWithResult();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("wiki","url:"+url);
            if (!TextUtils.isEmpty(url)) {
                // These schemes open in an external app through ACTION_VIEW and are never loaded
                // in the WebView; a launch failure is only printed.
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                if (url.startsWith(callbackUrl)) {
                    resultCode = PayStatusNotifier.success;
                    finishWithResult();
                    return true;
                } else if (isErrorPage(url)) {
                    resultCode = PayStatusNotifier.fail;
                    finishWithResult();
                    return true;
                }
            }
            // All other URLs load in this same WebView, and returning true keeps the handling
            // here.
            view.loadUrl(url);
            return true;
        }
    }
}
