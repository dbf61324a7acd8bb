/*
 * A Gson deserializer that parses any JSON element into a BaseModel, ignoring the requested type
 * and the context.
 */
package com.ci123.shop.mamidian.merchant.http;

import com.ci123.shop.mamidian.merchant.http.entity.BaseModel;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * 反序列化工具
 * */
public class ResultJsonDeser implements JsonDeserializer<BaseModel> {

    @Override
    public BaseModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // A new default Gson is used, so no adapters registered on the calling Gson apply here.
        return new Gson().fromJson(json, BaseModel.class);
    }
}
