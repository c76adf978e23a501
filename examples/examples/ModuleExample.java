/*
 * Plays the app engine and the chat app around MyPayYHJmodule. App start hands EasDelegate the app
 * key from AppInfo. A page then calls jsmethod_pay and jsmethod_wxPay through UZModuleContext, and
 * a BaseResp delivered to WXPayEntryActivity plays the reply. Each request the module sends is an
 * Intent started on the application, which printSent takes back from Robolectric and prints by
 * sorted extras. The call with bad data shows a toast and sends no Intent.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.dorrobex.moduleDemo.EasDelegate;
import com.dorrobex.moduleDemo.MyPayYHJmodule;
import com.dorrobex.moduleDemo.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The module's start: plays the app engine (app start, a page calling pay and wxPay) and the chat
 * app (an unpaid reply), and prints what the page gets back.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleExample {

    /**
     * Order fields shared by both calls; pay nests them under responseData.appParams, while wxPay
     * puts them beside its own appId.
     */
    private static final String ORDER = "\"partnerId\":\"1900000109\",\"prepayId\":\"wx20141210\","
            + "\"sign\":\"C380BEC2BFD727A4\",\"nonceStr\":\"5K8264ILTKCH16CQ\","
            + "\"packageValue\":\"Sign=WXPay\",\"timestamp\":\"1412000000\"";

    private Application app;
    private Activity page;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        UZResourcesIDFinder.init(app);
        AppInfo info = new AppInfo();
        info.putFeatureValue("MyYHJModule", "yhjwxappkey", "wxbae93085c0e57e10");
        // Copies the yhjwxappkey feature value into the static EasDelegate.APPID, which pay later
        // sends as the appId.
        new EasDelegate().onApplicationCreate(app, info);
        System.out.println("app start: APPID = " + EasDelegate.APPID);

        page = Robolectric.buildActivity(Activity.class).setup().get();
        MyPayYHJmodule module = new MyPayYHJmodule(new UZWebView(page));

        System.out.println("\npage calls pay");
        module.jsmethod_pay(call("{\"responseData\":{\"appParams\":{" + ORDER + "}},"
                + "\"callBackUrl\":\"https://shop.example/paid\"}"));
        printSent();

        System.out.println("\npage calls wxPay");
        module.jsmethod_wxPay(call("{\"appId\":\"wx2421b1c4370ec43b\"," + ORDER + "}"));
        printSent();

        System.out.println("\npage calls wxPay without prepayId");
        // Without prepayId the order cannot be read, so the module shows a toast and printSent
        // finds no request.
        module.jsmethod_wxPay(call("{\"appId\":\"wx2421b1c4370ec43b\",\"partnerId\":\"1900000109\"}"));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        printSent();

        System.out.println("\nchat app replies: not paid (errCode -2)");
        BaseResp resp = new BaseResp(5);
        resp.errCode = -2;
        resp.errStr = "cancelled";
        Bundle extras = new Bundle();
        // Writes the response into extras the way the chat app would, so the entry activity can
        // read them from its Intent.
        resp.toBundle(extras);
        Activity screen = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(app, WXPayEntryActivity.class).putExtras(extras)).setup().get();
        // The entry activity finishes itself once it has handled the reply.
        System.out.println("WXPayEntryActivity closed: " + screen.isFinishing());
    }

    private UZModuleContext call(String data) throws Exception {
        System.out.println("data: " + data);
        // The module reads its data as a string under the key data; JSONObject.quote escapes the
        // inner JSON so it survives as one string value.
        return new UZModuleContext("{\"data\":" + JSONObject.quote(data) + "}", page,
                (result, error, done) -> System.out.println("page callback gets: \"" + result + "\""));
    }

    private void printSent() {
        Intent sent = shadowOf(app).getNextStartedActivity();
        // Null when the call started nothing, as in the bad-data case.
        if (sent == null) {
            System.out.println("request sent: none");
            return;
        }
        StringBuilder fields = new StringBuilder();
        Bundle extras = sent.getExtras();
        // A TreeSet sorts the extra keys so the printed order is the same on every run.
        for (String key : new java.util.TreeSet<>(extras.keySet())) {
            fields.append(' ').append(key).append('=').append(extras.get(key));
        }
        System.out.println("request sent to " + sent.getPackage() + ":" + fields);
    }
}
