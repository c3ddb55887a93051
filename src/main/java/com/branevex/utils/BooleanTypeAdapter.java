/*
 * Gson adapter that reads a Boolean from a JSON null, boolean, number or string token and writes
 * it back as JSON null or a plain JSON boolean. Nonzero numbers map to true, strings go through
 * Boolean.parseBoolean, and any other token throws.
 */
package com.branevex.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

// reads booleans from boolean, number and string tokens.
final class BooleanTypeAdapter extends TypeAdapter<Boolean> {
    @Override
    public Boolean read(JsonReader reader) throws IOException {
        JsonToken peek = reader.peek();
        switch (peek) {
            case NULL:
                reader.nextNull();
                return null;
            case NUMBER:
                // nextInt throws for a value not exactly representable as an int, such as 1.5; 0
                // gives false, and 2 or -1 give true.
                return reader.nextInt() != 0;
            case BOOLEAN:
                return reader.nextBoolean();
            case STRING:
                // Only "true" in any letter case yields true; "1", "yes" and "" all give false.
                return Boolean.parseBoolean(reader.nextString());
            default:
                throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
        }
    }

    @Override
    public void write(JsonWriter writer, Boolean value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.value(value.booleanValue());
    }
}
