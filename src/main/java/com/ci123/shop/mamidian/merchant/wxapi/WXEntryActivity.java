/*
 * Turns a WeChat response into a page callback: a login passes its authorization code, and a share
 * passes success, cancel or fail.
 */
package com.ci123.shop.mamidian.merchant.wxapi;

import com.ci123.shop.mamidian.merchant.util.JsBinder;
import com.ci123.shop.mamidian.merchant.util.ShareUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * 微信分享、登录的结果回调，交给页面的js回调
 */
public class WXEntryActivity extends WXCallbackActivity {

    @Override
    public void onResp(BaseResp resp) {
        String result = resp.errCode == BaseResp.ErrCode.ERR_OK ? "success"
                : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "cancel" : "fail";
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // The code is sent only on success; a failed or cancelled login gets an empty string.
            ShareUtils.callPage(ShareUtils.authCallback, resp.errCode == BaseResp.ErrCode.ERR_OK ? ((SendAuth.Resp) resp).code : "");
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            ShareUtils.callPage(JsBinder.webShareCallback, result);
        }
        // Every response type, including ones not handled above, closes the activity.
        finish();
    }
}
