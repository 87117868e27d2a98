package com.yixia.base.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DoubleTypeAdapter extends TypeAdapter<Double> {
    @Override
    public Double read(JsonReader in) throws IOException {
        return readDouble(in);
    }

    @Override
    public void write(JsonWriter out, Double value) throws IOException {
        writeDouble(out, value);
    }

    public void writeDouble(JsonWriter out, Double value) throws IOException {
        out.value(value);
    }

    /**
     * A null, an empty string or text that does not parse all give 0, so a Double field never ends
     * up null. Quoted numbers such as "1.5" are accepted.
     */
    public Double readDouble(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return 0D;
        }
        String json = in.nextString();
        if ("".equals(json)) {
            return 0D;
        }
        try {
            return Double.parseDouble(json);
        } catch (Exception e) {
            e.printStackTrace();
            return 0D;
        }
    }
}
