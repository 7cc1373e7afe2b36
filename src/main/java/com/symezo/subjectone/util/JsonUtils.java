package com.symezo.subjectone.util;

import java.util.List;

public class JsonUtils {

    /**
     * 将字符串解析为指定类型List；
     */
    public static List<?> parseList(String json, com.google.gson.a.a<?> typeToken) {

        List<?> list = null;

        try {

            // Returns null when parsing fails, so callers must check for null.
            list = new com.google.gson.f().a().a(json, typeToken.b());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }
}
