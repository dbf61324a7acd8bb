/*
 * Starts WeChat or Alipay payments for the app's web page. WeChat payment copies the order fields
 * into a PayReq and hands it to the WeChat SDK. Alipay payment runs the blocking SDK call on a new
 * thread and passes its result map back through a Handler on the calling thread. The Handler shows
 * a toast and, if the order names a valid JavaScript callback, calls it in the HomeActivity web
 * view.
 */
package com.ci123.shop.mamidian.merchant.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ci123.shop.mamidian.merchant.HomeActivity;
import com.ci123.shop.mamidian.merchant.util.X5WebView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * @Describe: 支付类
 */

public class PayUtil {

    /**
     * Matches dotted identifier chains, e.g. "app.onPaid" passes but "a();b" or "x y" do not, so
     * only a function name is spliced into the javascript: URL.
     */
    private static final Pattern CALLBACK_NAME =
            Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

    private static boolean isCallbackName(String callback) {
        return callback != null && CALLBACK_NAME.matcher(callback).matches();
    }

    /**
     * 微信支付
     */
    public static void wxpay(WXOrderInfo wxOrderInfo, Activity context) {
        // A null order does nothing; no request is sent and no error is raised.
        if (wxOrderInfo == null) {
            return;
        }
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, Constants.WX_APP_ID);
        PayReq wxparams = new PayReq();
        wxparams.appId = Constants.WX_APP_ID;
        wxparams.partnerId = wxOrderInfo.getPartnerId();
        wxparams.prepayId = wxOrderInfo.getPrepayId();
        wxparams.packageValue = wxOrderInfo.getPackageValue();
        wxparams.nonceStr = wxOrderInfo.getNonceStr();
        wxparams.timeStamp = wxOrderInfo.getTimestamp();
        wxparams.sign = wxOrderInfo.getSign();
        msgApi.registerApp(Constants.WX_APP_ID);
        msgApi.sendReq(wxparams);
    }

    /**
     * 支付宝支付
     */
    public static void alipay(final AliOrderInfo orderInfo, final Activity activity) {
        // The no-argument Handler binds to the calling thread's Looper, so alipay must be called
        // from a thread that has one, such as the main thread; handleMessage then runs there.
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                String resultState = payResult.getResultStatus();
                // This assumes activity is a HomeActivity; any other Activity throws
                // ClassCastException here.
                final X5WebView webView = ((HomeActivity) activity).x5WebView;
                final boolean callable = isCallbackName(orderInfo.getCallback());

                // Result status "9000" means paid and "6001" means cancelled; any other status,
                // including null, counts as failure.
                if (TextUtils.equals(resultState, "9000")) {
                    Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                    // post runs the script on the web view's thread; the object literal passed
                    // uses ret 1 for success, -2 for cancel and -1 for failure.
                    if (callable) webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:" + orderInfo.getCallback() + "({'ret':1,'msg':'支付成功'})");
                        }
                    });

                } else if (TextUtils.equals(resultState, "6001")) {
                    Toast.makeText(activity, "支付取消", Toast.LENGTH_SHORT).show();
                    if (callable) webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:" + orderInfo.getCallback() + "({'ret':-2,'msg':'支付取消'})");
                        }
                    });
                } else {
                    Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                    if (callable) webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:" + orderInfo.getCallback() + "({'ret':-1,'msg':'支付失败'})");
                        }
                    });
                }
            }
        };
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(activity);
                // 调用支付界面
                Map<String, String> result = payTask.payV2(orderInfo.getOrderString(), true);
                // payV2 blocks until the Alipay flow ends, which is why this code runs off the
                // calling thread; its result map travels to the Handler in msg.obj.
                Message msg = new Message();
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
