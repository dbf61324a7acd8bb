/*
 * Rewrites every request on the client it is added to: it sets the User-Agent header and wraps the
 * body so that upload progress reaches the listener given at construction.
 */
package com.ci123.shop.mamidian.merchant.http;

import com.ci123.shop.mamidian.merchant.util.UA;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @Describe: Okhttp3 request body 拦截器
 */

public class RequestInterceptor implements Interceptor {

    private final ProgressRequestListener progressListener;

    public RequestInterceptor(ProgressRequestListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // set replaces any User-Agent already on the request instead of adding a second one.
        Headers headers = request.headers().newBuilder().set("User-Agent", UA.user_agent).build();
        Request builder = request.newBuilder().headers(headers)
                .method(request.method(), new ProgressRequestBody(request.body(), progressListener)).build();
        return chain.proceed(builder);
    }
}
