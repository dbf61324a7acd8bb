/*
 * Robolectric uses this class in place of WXAPIFactory. createWXAPI hands the app a proxy IWXAPI
 * that keeps each request passed to sendReq in sent. Methods that return boolean get true, and all
 * other methods get null.
 */
package com.ci123.shop.mamidian.merchant;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** WeChat is not installed here: the WeChat API the app gets takes the requests it is handed. */
@Implements(className = "com.tencent.mm.opensdk.openapi.WXAPIFactory", isInAndroidSdk = false)
public class ShadowWXApi {
    /**
     * A CopyOnWriteArrayList lets the app's background work add requests while a test polls or
     * iterates the list. Tests clear it before they count entries.
     */
    public static final List<BaseReq> sent = new CopyOnWriteArrayList<>();

    @Implementation
    protected static IWXAPI createWXAPI(Context context, String appId) {
        return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
    }
}
