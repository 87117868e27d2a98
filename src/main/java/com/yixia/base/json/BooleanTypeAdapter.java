package com.yixia.base.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanTypeAdapter extends TypeAdapter<Boolean> {
    @Override
    public Boolean read(JsonReader in) throws IOException {
        return readBoolean(in);
    }

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        writeBoolean(out, value);
    }

    public void writeBoolean(JsonWriter out, Boolean value) throws IOException {
        out.value(value);
    }

    /**
     * A JSON null or any read failure gives false, never null. Only a JSON true or text equal to
     * "true", ignoring case, gives true.
     */
    public Boolean readBoolean(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return false;
        }
        if (in.peek() == JsonToken.BOOLEAN) {
            return in.nextBoolean();
        }
        try {
            return Boolean.valueOf(in.nextString());
        } catch (Exception e) {
            return false;
        }
    }
}
