/*
 * Parses server replies with one shared Gson, building the generic type at run time so row and
 * rows keep their real class.
 */
package com.sc.arguide.base.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sc.arguide.base.bean.HttpRespListPo;
import com.sc.arguide.base.bean.HttpRespPo;

/**
 * 服务器应答的解析（Gson）
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * 解析 {"code","msg","row"}，row 解析为 clazz
     */
    public static <T> HttpRespPo<T> fromJsonNotList(String json, Class<T> clazz) {
        // Erasure would lose clazz and Gson would then fill row with a map; getParameterized
        // rebuilds HttpRespPo of clazz.
        return GSON.fromJson(json, TypeToken.getParameterized(HttpRespPo.class, clazz).getType());
    }

    /**
     * 解析 {"code","msg","rows"}，rows 的每一项解析为 clazz
     */
    public static <T> HttpRespListPo<T> fromJsonHaveList(String json, Class<T> clazz) {
        return GSON.fromJson(json, TypeToken.getParameterized(HttpRespListPo.class, clazz).getType());
    }
}
