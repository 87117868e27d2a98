/*
 * Gson adapter for Float that never yields null: a JSON null, an empty string or text
 * Float.parseFloat rejects all read as 0F.
 */
package com.yixia.base.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class FloatTypeAdapter extends TypeAdapter<Float> {
    @Override
    public Float read(JsonReader in) throws IOException {
        return readFloat(in);
    }

    @Override
    public void write(JsonWriter out, Float value) throws IOException {
        writeFloat(out, value);
    }

    public void writeFloat(JsonWriter out, Float value) throws IOException {
        out.value(value);
    }

    public Float readFloat(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return 0F;
        }
        // nextString also returns a JSON number's text, so both 1.5 and "1.5" give 1.5F. A boolean
        // or object token throws here, outside the try.
        String json = in.nextString();
        if ("".equals(json)) {
            return 0F;
        }
        try {
            return Float.parseFloat(json);
        } catch (Exception e) {
            e.printStackTrace();
            return 0F;
        }
    }
}
