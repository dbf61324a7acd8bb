package com.ci123.shop.mamidian.merchant.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.ci123.shop.mamidian.merchant.wxapi.WXPayEntryActivity;
import com.google.gson.GsonBuilder;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXPayTest {

    /** What the WeChat SDK hands the entry activity once WeChat answers a payment. */
    public static PayResp payResponse(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void orderJsonInWeChatNamesGivesTheGettersWithNumericOrTextTimestamp() {
        GsonBuilder gson = new GsonBuilder().registerTypeAdapter(WXOrderInfo.class, new WXOrderInfo.WXOrderInfoDeserializer());
        WXOrderInfo order = gson.create().fromJson("{'partnerid':'1900000109','prepayid':'wx201410272009395522657a690389285100',"
                + "'package':'Sign=WXPay','noncestr':'5K8264ILTKCH16CQ2502SI8ZNMTM67VS','timestamp':1412000000,"
                + "'sign':'C380BEC2BFD727A4B6845133519F3AD6','callback':'payDone'}", WXOrderInfo.class);
        assertEquals("1900000109", order.getPartnerId());
        assertEquals("wx201410272009395522657a690389285100", order.getPrepayId());
        assertEquals("Sign=WXPay", order.getPackageValue());
        assertEquals("5K8264ILTKCH16CQ2502SI8ZNMTM67VS", order.getNonceStr());
        assertEquals("1412000000", order.getTimestamp());
        assertEquals("C380BEC2BFD727A4B6845133519F3AD6", order.getSign());
        assertEquals("payDone", order.getCallback());
        assertEquals("1412000001", gson.create().fromJson("{'timestamp':'1412000001'}", WXOrderInfo.class).getTimestamp());
    }

    public static class Subscriber {
        final List<String> messages = new ArrayList<>();

        @Subscribe
        public void onMessageEvent(MessageEvent event) {
            messages.add(event.getMessage());
        }
    }

    @Test
    public void payResponsesBecomeSuccessCancelAndFailMessages() {
        Subscriber subscriber = new Subscriber();
        EventBus.getDefault().register(subscriber);
        try {
            for (int errCode : new int[]{0, -2, -1}) {
                WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
                activity.onResp(payResponse(errCode));
                assertTrue(activity.isFinishing());
            }
            assertEquals(Arrays.asList("wxpay_success", "wxpay_cancel", "wxpay_fail"), subscriber.messages);
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
