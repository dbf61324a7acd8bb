/*
 * Sends two kinds of HTTP request: a multi-file upload and a push callback report. The upload
 * turns the files into one multipart body, gets the shared Retrofit instance bound to the given
 * progress listener, and queues the call asynchronously. The push report maps an action to a
 * parameter key, then posts a form on its own thread with a fresh OkHttpClient.
 */
package com.ci123.shop.mamidian.merchant.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ci123.shop.mamidian.merchant.http.entity.BaseModel;
import com.ci123.shop.mamidian.merchant.util.SPUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * 网络请求工具类
 */
public class HttpUtils {

    /**
     * 上传多个文件
     */
    public static void upLoadFiles(List<File> files, ProgressRequestListener progressRequestListener, Callback<BaseModel> callback) {
        // Each file becomes a form part named "file"; an empty list makes the OkHttp builder
        // throw, since a multipart body needs at least one part.
        MultipartBody multipartBody = MultiPartUtil.filesToMultipartBody(files);
        // This may rebuild the shared Retrofit instance when this listener is a different object
        // from the last one passed.
        FileUploadService fileUploadService = RetrofitBuilder.buildRetrofit(progressRequestListener).create(FileUploadService.class);
        Call<BaseModel> call = fileUploadService.uploadFileWithRequestBody(multipartBody);
        // enqueue returns at once; the parsed BaseModel or the failure reaches callback later.
        call.enqueue(callback);
    }


    /**
     * umeng透传回调
     */
    public static void UmengPushCallBack(final Context context, final String action, final Map<String, String> content) {
        String callBackParam = "";
        // Only two actions are known; e.g. "clickCallBack" selects the key "clickCallBackParam",
        // and any other action leaves the key empty and returns below.
        switch (action) {
            case "reachCallBack":
                callBackParam = "reachCallBackParam";
                break;
            case "clickCallBack":
                callBackParam = "clickCallBackParam";
                break;
        }
        if(TextUtils.isEmpty(callBackParam)) {
            return;
        }
        // The path appended to the base URL is read from content under the action name itself,
        // while the posted value is read under the parameter key.
        final String url = content.get(action);
        final String finalCallBackParam = callBackParam;
        // execute() blocks, so the request runs on a new thread rather than on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                FormBody.Builder params = new FormBody.Builder();
                params.add("appid", "10005");
                params.add("device_token", SPUtils.getString(context, "clientId", ""));
                params.add(finalCallBackParam, content.get(finalCallBackParam));
                Request request = new Request.Builder()
                        .url("http://api.merchant-server.example/" + url)
                        .addHeader("content-type", "application/json;charset:utf-8")
                        .post(params.build())
                        .build();
                // try-with-resources closes the response; the outcome is only logged and nothing
                // is reported back to the caller.
                try (Response response = client.newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        Log.d("api_callback_success", "111");
                    } else {
                        Log.d("api_callback_failed", "222");
                    }
                } catch (IOException e) {
                    Log.d("mppush_offline_" + 8, e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
