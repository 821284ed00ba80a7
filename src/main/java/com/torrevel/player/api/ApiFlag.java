/*
 * Gson adapter that reads a loosely typed JSON flag as a non-null Boolean and always writes it
 * back as a strict JSON boolean.
 */
package com.torrevel.player.api;

import kotlin.text.StringsKt;

import java.io.IOException;

import com.google.gson.TypeAdapter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public final class ApiFlag extends TypeAdapter {
    public void write(JsonWriter output, Boolean bool) throws IOException {
        // A null value is written as false, never as JSON null.
        output.value(Boolean.TRUE.equals(bool));
    }

    @Override
    public void write(JsonWriter output, Object value) throws IOException {
        write(output, (Boolean) value);
    }

    @Override
    public Boolean read(JsonReader input) throws IOException {
        boolean result;
        // JSON booleans are read as they are, and numbers and strings are read as text; null,
        // arrays and objects are skipped and give false.
        JsonToken token = input.peek();
        int branch = token == null ? -1 : WhenMappings.$EnumSwitchMapping$0[token.ordinal()];
        if (branch == 1) {
            result = input.nextBoolean();
        } else if (branch != 2 && branch != 3) {
            input.skipValue();
            result = false;
        } else {
            String text = input.nextString();
            // Only "1" or "true" in any letter case counts as true, so 1 and "TRUE" give true
            // while 0, 2 and 1.0 give false.
            result = "1".equals(text) || StringsKt.equals(text, "true", true);
        }
        return Boolean.valueOf(result);
    }

    // Maps token kinds to the branches of read()
    public static final class WhenMappings {
        public static final int[] $EnumSwitchMapping$0;

        static {
            // Indexed by JsonToken ordinals; unlisted kinds stay 0 and fall to the skip branch.
            int[] mapping = new int[JsonToken.values().length];
            // Each assignment is guarded so that a JsonToken constant missing at runtime leaves
            // its slot at 0 instead of breaking class initialization.
            try {
                mapping[JsonToken.BOOLEAN.ordinal()] = 1;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[JsonToken.NUMBER.ordinal()] = 2;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[JsonToken.STRING.ordinal()] = 3;
            } catch (NoSuchFieldError e) {}
            $EnumSwitchMapping$0 = mapping;
        }
    }
}
