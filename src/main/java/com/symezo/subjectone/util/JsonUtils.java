/*
 * Parses JSON into a typed List with Gson, where the TypeToken keeps the element type that erasure
 * would lose; any exception returns null.
 */
package com.symezo.subjectone.util;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonUtils {

    /**
     * 将字符串解析为指定类型List；
     */
    public static <T> List<T> parseList(String json, TypeToken<? extends List<T>> typeToken) {

        List<T> list = null;

        try {

            list = new GsonBuilder().create().fromJson(json, typeToken.getType());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }
}
