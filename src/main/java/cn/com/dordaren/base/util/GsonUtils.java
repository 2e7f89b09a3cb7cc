package cn.com.dordaren.base.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtils {
    private static Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T getSingleBean(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * For generic types, such as a response holding a list: the type comes from a TypeToken.
     */
    public static <T> T getMutileBean(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
