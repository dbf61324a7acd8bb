/*
 * Turns a list of files into multipart form data, either as one built body or as separate parts
 * for a @Multipart endpoint. Both paths give every file the field name "file", its own file name,
 * and a MIME type looked up from its path.
 */
package com.ci123.shop.mamidian.merchant.http;

import com.ci123.shop.mamidian.merchant.util.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * @Describe: multipartBody 生成工具
 */

public class MultiPartUtil {

    /**
     * Used when MediaFile finds no type for a path; it is public and not final, so other code can
     * change the fallback.
     */
    public static String DEFAULT_MIME_TYPE = "image/png";

    public static MultipartBody filesToMultipartBody(List<File> files) {
        MultipartBody.Builder multiBuilder = new MultipartBody.Builder();
        for (File file : files) {
            MediaFile.MediaFileType mediaType = MediaFile.getFileType(file.getPath());
            RequestBody requestBody = RequestBody.create(MediaType.parse(
                    mediaType != null ? mediaType.mimeType : DEFAULT_MIME_TYPE),
                    file);
            multiBuilder.addFormDataPart("file", file.getName(), requestBody);
        }
        // FORM sends the body as multipart/form-data.
        multiBuilder.setType(MultipartBody.FORM);
        return multiBuilder.build();
    }

    /**
     * Builds the same parts as above but leaves assembling the body to Retrofit.
     */
    public static List<MultipartBody.Part> filesToMultipartBodyParts(List<File> files) {
        List<MultipartBody.Part> parts = new ArrayList<>(files.size());
        for (File file : files) {
            MediaFile.MediaFileType mediaType = MediaFile.getFileType(file.getPath());
            RequestBody requestBody = RequestBody.create(MediaType.parse(
                    mediaType != null ? mediaType.mimeType : DEFAULT_MIME_TYPE),
                    file);
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
            parts.add(part);
        }
        return parts;
    }
}
