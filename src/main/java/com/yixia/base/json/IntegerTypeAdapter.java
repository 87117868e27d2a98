/*
 * Gson adapter for Integer that never yields null: a JSON null, an empty string or text
 * Integer.parseInt rejects all read as 0.
 */
package com.yixia.base.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class IntegerTypeAdapter extends TypeAdapter<Integer> {
    @Override
    public Integer read(JsonReader in) throws IOException {
        return readInt(in);
    }

    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        writeInt(out, value);
    }

    public void writeInt(JsonWriter out, Integer value) throws IOException {
        out.value(value);
    }

    public Integer readInt(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return 0;
        }
        String json = in.nextString();
        if ("".equals(json)) {
            return 0;
        }
        // Values that are not whole numbers or overflow int fall to 0. For example "1.5" and
        // "2147483648" both throw NumberFormatException and give 0.
        try {
            return Integer.parseInt(json);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
