/*
 * Gson adapter that turns a resolver URL field into a list of trimmed, non-empty strings and
 * writes lists back as JSON arrays. It accepts either a JSON array or a single multi-line string.
 * Any other token gives an empty list, so read() never returns null.
 */
package com.torrevel.player.api;

import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.google.gson.TypeAdapter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import kotlin.collections.CollectionsKt;

public final class ResolverUrlsAdapter extends TypeAdapter {
    /**
     * A null list is written through nullValue() rather than as an empty array.
     */
    public void write(JsonWriter output, List<String> list) throws IOException {
        if (list == null) {
            output.nullValue();
            return;
        }
        output.beginArray();
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            // Elements are written in list order without trimming or filtering.
            output.value(it.next());
        }
        output.endArray();
    }

    @Override
    public void write(JsonWriter output, Object value) throws IOException {
        write(output, (List) value);
    }

    @Override
    public List<String> read(JsonReader input) throws IOException {
        List list;
        JsonToken token = input.peek();
        int branch = token == null ? -1 : WhenMappings.$EnumSwitchMapping$0[token.ordinal()];
        // [" a ", 5, ""] reads as ["a"], because a non-string element becomes an empty string and
        // is dropped along with the blank ones.
        if (branch == 1) {
            ArrayList<String> urls = new ArrayList<>();
            input.beginArray();
            while (input.hasNext()) {
                String entry;
                if (input.peek() == JsonToken.STRING) {
                    entry = input.nextString();
                } else {
                    input.skipValue();
                    entry = "";
                }
                String trimmed = StringsKt.trim((CharSequence) entry).toString();
                if (trimmed.length() <= 0) {
                    trimmed = null;
                }
                if (trimmed != null) {
                    urls.add(trimmed);
                }
            }
            input.endArray();
            list = urls;
        } else if (branch != 2) {
            // Null, numbers, booleans and objects are consumed so that the reader moves past the
            // value.
            input.skipValue();
            list = CollectionsKt.emptyList();
        } else {
            // A single string is split into lines, each part trimmed, and empty parts dropped.
            String text = input.nextString();
            // lineSequence splits on \n, \r\n and \r, so "a\n\n b " becomes ["a", "b"] once the
            // parts are trimmed and the empty ones dropped.
            Iterable parts = SequencesKt.toList(StringsKt.lineSequence(text));
            // The capacity hint is the size of the parts list, with 10 used only when the iterable
            // is not a collection.
            ArrayList trimmedParts = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
            Iterator it = parts.iterator();
            while (it.hasNext()) {
                trimmedParts.add(StringsKt.trim((CharSequence) it.next()).toString());
            }
            list = new ArrayList();
            for (Object part : trimmedParts) {
                if (((String) part).length() > 0) {
                    list.add(part);
                }
            }
        }
        return list;
    }

    // Maps token kinds to the branches of read()
    public static final class WhenMappings {
        public static final int[] $EnumSwitchMapping$0;

        static {
            // Indexed by JsonToken ordinals; unlisted kinds stay 0 and take the skip branch.
            int[] mapping = new int[JsonToken.values().length];
            // Each assignment is guarded so that a JsonToken constant missing at runtime leaves
            // its slot at 0 instead of breaking class initialization.
            try {
                mapping[JsonToken.BEGIN_ARRAY.ordinal()] = 1;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[JsonToken.STRING.ordinal()] = 2;
            } catch (NoSuchFieldError e) {}
            $EnumSwitchMapping$0 = mapping;
        }
    }
}
