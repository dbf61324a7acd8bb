package com.ci123.shop.mamidian.merchant.http;

import com.ci123.shop.mamidian.merchant.http.entity.BaseModel;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;

/**
 * @Describe: 文件上传
 */

public interface FileUploadService {

    // 以 MultipartBody 作为请求体上传文件
    @POST("upload/pic/")
    @Streaming
    Call<BaseModel> uploadFileWithRequestBody(@Body MultipartBody multipartBody);

    // 使用 Multipart 注解 上传文件
    @Multipart
    @POST("upload/pic/")
    @Streaming
    Call<BaseResponse<String>> uploadFilesWithParts(@Part List<MultipartBody.Part> partList);
}
