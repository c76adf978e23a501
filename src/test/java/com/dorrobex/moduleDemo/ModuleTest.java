/*
 * Checks MyPayYHJmodule under Robolectric. Before each test, appStart runs EasDelegate's app start
 * with a known app key and builds the module on a fresh page. call wraps page data in
 * UZModuleContext and records each callback result in callbacks. sentRequest takes the next Intent
 * started on the application and checks that it targets the chat app's package. The tests cover
 * the app key, both pay entry points, bad data and the reply through WXPayEntryActivity.
 */
package com.dorrobex.moduleDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.dorrobex.moduleDemo.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModuleTest {

    /**
     * Shared order fields, with the keys TenpayPayTask reads.
     */
    private static final String ORDER = "\"partnerId\":\"1900000109\",\"prepayId\":\"wx201412\","
            + "\"sign\":\"C380BEC2\",\"nonceStr\":\"5K8264IL\",\"packageValue\":\"Sign=WXPay\","
            + "\"timestamp\":\"1412000000\"";

    private Application app;
    private Activity page;
    private MyPayYHJmodule module;
    private final List<String> callbacks = new ArrayList<>();

    @Before
    public void appStart() {
        app = RuntimeEnvironment.getApplication();
        UZResourcesIDFinder.init(app);
        AppInfo info = new AppInfo();
        info.putFeatureValue("MyYHJModule", "yhjwxappkey", "wxbae93085c0e57e10");
        // Sets the static EasDelegate.APPID again before every test.
        new EasDelegate().onApplicationCreate(app, info);
        page = Robolectric.buildActivity(Activity.class).setup().get();
        module = new MyPayYHJmodule(new UZWebView(page));
    }

    private UZModuleContext call(String data) throws Exception {
        return new UZModuleContext("{\"data\":" + org.json.JSONObject.quote(data) + "}", page,
                (result, error, done) -> callbacks.add(result));
    }

    private Bundle sentRequest() {
        Intent sent = shadowOf(app).getNextStartedActivity();
        // getNextStartedActivity returns null when nothing was sent, so calling this without a
        // request fails at getPackage.
        assertEquals("com.tencent.mm", sent.getPackage());
        return sent.getExtras();
    }

    @Test
    public void appStartReadsTheAppKey() {
        assertEquals("wxbae93085c0e57e10", EasDelegate.APPID);
    }

    @Test
    public void paySendsTheOrderWithTheAppKey() throws Exception {
        module.jsmethod_pay(call("{\"responseData\":{\"appParams\":{" + ORDER + "}},"
                + "\"callBackUrl\":\"https://shop.example/done\"}"));
        Bundle req = sentRequest();
        // The request type the sent extras carry; reply builds its BaseResp with the same number.
        assertEquals(5, req.getInt("req_type"));
        // pay takes the appId from the app key, not from the page data.
        assertEquals("wxbae93085c0e57e10", req.getString("appId"));
        assertEquals("wx201412", req.getString("prepayId"));
        // The order's timestamp comes out under the extra key timeStamp.
        assertEquals("1412000000", req.getString("timeStamp"));
    }

    @Test
    public void wxPaySendsTheOrderWithItsOwnAppId() throws Exception {
        module.jsmethod_wxPay(call("{\"appId\":\"wx0000own\"," + ORDER + "}"));
        Bundle req = sentRequest();
        assertEquals("wx0000own", req.getString("appId"));
        // wxPay registers the page's own appId, so both extras carry it.
        assertEquals("wx0000own", req.getString("registered_app_id"));
        assertEquals("Sign=WXPay", req.getString("packageValue"));
    }

    @Test
    public void badDataShowsTheToastAndSendsNothing() throws Exception {
        module.jsmethod_pay(call("{\"responseData\":{\"appParams\":{\"partnerId\":\"1\"}},"
                + "\"callBackUrl\":\"x\"}"));
        assertEquals("支付数据异常", ShadowToast.getTextOfLatestToast());
        // Clears the first toast, so the next assertion proves the second call showed its own.
        ShadowToast.reset();
        module.jsmethod_wxPay(call("not json"));
        assertEquals("支付数据异常", ShadowToast.getTextOfLatestToast());
        // Neither bad call started an Intent.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private Activity reply(int errCode) throws Exception {
        // Points EasDelegate's shared moduleContext at a fresh call, so the reply's result lands
        // in callbacks.
        EasDelegate.moduleContext = call("{}");
        BaseResp resp = new BaseResp(5);
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent intent = new Intent(app, WXPayEntryActivity.class).putExtras(extras);
        ActivityController<WXPayEntryActivity> screen =
                Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
        return screen.get();
    }

    @Test
    public void payReplyReachesThePageAndClosesTheScreen() throws Exception {
        assertTrue(reply(0).isFinishing());
        assertTrue(reply(-2).isFinishing());
        // Traced: errCode 0 gives "1", and errCode -2 gives "0", in reply order.
        assertEquals(List.of("1", "0"), callbacks);
    }
}
