/*
 * Keeps one shared Retrofit instance for the upload API, built on an OkHttpClient whose
 * interceptor reports progress to a listener. Callers pass their listener on every call; the
 * instance is reused while the same listener object is passed and rebuilt when it changes. Both
 * static fields are read and written only inside the synchronized method.
 */
package com.ci123.shop.mamidian.merchant.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** 
 * @Describe: Retrofit 网络请求
 */

public class RetrofitBuilder {

    private static Retrofit requestRetrofit;
    private static ProgressRequestListener requestListener;

    /**
     * Reuse rests on reference equality, so two equal but distinct listener objects still cause a
     * rebuild.
     */
    public synchronized static Retrofit buildRetrofit(ProgressRequestListener progressRequestListener) {
        // 进度监听随每次上传而变，换了监听就重建
        if (requestRetrofit == null || requestListener != progressRequestListener) {
            requestListener = progressRequestListener;
            RequestInterceptor requestInterceptor = new RequestInterceptor(progressRequestListener);
            // The deserializer is registered for okhttp3 Response and its subtypes, and dates are
            // parsed with the given pattern.
            Gson gson = new GsonBuilder()
                    .registerTypeHierarchyAdapter(Response.class, new ResultJsonDeser())
                    .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            // retryOnConnectionFailure lets OkHttp repeat a request after a connection problem.
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(requestInterceptor).retryOnConnectionFailure(true).build();
            requestRetrofit = new Retrofit.Builder().client(client).baseUrl("http://api.merchant-server.example/")
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();
        }
        return requestRetrofit;
    }

}
