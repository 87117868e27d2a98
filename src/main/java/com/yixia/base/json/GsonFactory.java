/*
 * Builds a new Gson on each call, with the lenient number adapters registered for both primitive
 * and boxed long, int, float and double. Fields of either kind then get the same null and bad-text
 * handling. Unlike BaseApiRequest's Gson, booleans use Gson's default handling.
 */
package com.yixia.base.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonFactory {
    public static Gson getGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Long.TYPE, new LongTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(Integer.TYPE, new IntegerTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Float.TYPE, new FloatTypeAdapter())
                .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                .registerTypeAdapter(Double.TYPE, new DoubleTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .create();
    }
}
