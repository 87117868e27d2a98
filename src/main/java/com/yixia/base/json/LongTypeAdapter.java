package com.yixia.base.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class LongTypeAdapter extends TypeAdapter<Long> {
    @Override
    public Long read(JsonReader in) throws IOException {
        return readLong(in);
    }

    @Override
    public void write(JsonWriter out, Long value) throws IOException {
        writeLong(out, value);
    }

    public void writeLong(JsonWriter out, Long value) throws IOException {
        out.value(value);
    }

    /**
     * A null, an empty string or text that is not a long all give 0. For example, "1.5" fails
     * parseLong and also reads as 0.
     */
    public Long readLong(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return 0L;
        }
        String json = in.nextString();
        if ("".equals(json)) {
            return 0L;
        }
        try {
            return Long.parseLong(json);
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }
}
