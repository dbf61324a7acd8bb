/*
 * Maps a path's extension to a MIME type without regard to case, using a fixed table of image,
 * video and audio formats filled once in the static block.
 */
package com.ci123.shop.mamidian.merchant.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 按扩展名判断文件的媒体类型
 */
public class MediaFile {

    public static class MediaFileType {
        public final String mimeType;

        MediaFileType(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    private static final Map<String, MediaFileType> TYPES = new HashMap<>();

    static {
        String[][] types = {
                {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
                {"bmp", "image/x-ms-bmp"}, {"webp", "image/webp"}, {"mp4", "video/mp4"}, {"3gp", "video/3gpp"},
                {"mp3", "audio/mpeg"}, {"m4a", "audio/mp4"}, {"wav", "audio/x-wav"}, {"amr", "audio/amr"}};
        for (String[] type : types) {
            TYPES.put(type[0], new MediaFileType(type[1]));
        }
    }

    /**
     * Takes the text after the last dot, so photo.JPG gives image/jpeg and a.tar.gz looks up gz.
     * No dot, or an extension outside the table, gives null, and path must not be null.
     */
    public static MediaFileType getFileType(String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        return TYPES.get(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
