/*
 * Posts each WeChat payment result as an EventBus message of wxpay_success, wxpay_cancel or
 * wxpay_fail; other response types post nothing.
 */
package com.ci123.shop.mamidian.merchant.wxapi;

import com.ci123.shop.mamidian.merchant.pay.MessageEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果回调，结果经EventBus交给HomeActivity
 */
public class WXPayEntryActivity extends WXCallbackActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String message = resp.errCode == BaseResp.ErrCode.ERR_OK ? "wxpay_success"
                    : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "wxpay_cancel" : "wxpay_fail";
            EventBus.getDefault().post(new MessageEvent(message));
        }
        // The activity finishes even for responses that are not payments.
        finish();
    }
}
