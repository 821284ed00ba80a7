/*
 * Iterator with two modes picked by constructor, reusing the same int fields with different
 * meanings. Kind 0 splits a character sequence into lines, breaking on \n, \r or \r\n and dropping
 * the breaks. It is read-only and yields a final empty line after a trailing break, and one empty
 * line for empty text. Kind 1 walks slots of the source's storage c, following its n array from k.
 * It counts down from e and checks f against modifications made outside this iterator. next calls
 * hasNext itself, so callers may skip it.
 */
package app.text;

import c1.M_2;
import c1.N_2;
import c1.v_2;

import kotlin.jvm.internal.Intrinsics;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class MultiIterator implements Iterator {

    public final Object source;

    /**
     * Kind 0: 0 means the next line is not yet located, 1 located, 2 finished. Kind 1: the slot to
     * return next, with -2 ending the walk.
     */
    public int state;
    /**
     * Kind 0: start of the next line. Kind 1: slot last returned, or -1 when remove is not
     * allowed.
     */
    public int index;
    public int modCount;
    public int remaining;
    public final int kind;

    @Override
    public boolean hasNext() {
        switch (kind) {
            case 0:
                // In line mode modCount holds the end of the current line and
                // remaining the length of its line break, or -1 after the last line.
                CharSequence string = (CharSequence) source;
                if (state != 0) {
                    if (state != 1) {
                        return false;
                    }
                } else {
                    // A negative break length means the previous line ran to the end of the text,
                    // so nothing follows; the initial 0 lets the first call scan.
                    if (remaining < 0) {
                        state = 2;
                        return false;
                    } else {
                        // Example: for "a\r\nb" the scan stops at 1 with break length 2, giving
                        // "a" and a next start of 3. "b" then runs to the end with break length
                        // -1.
                        int lineEnd = string.length();
                        int breakLength = -1;
                        int i = index;
                        int length = string.length();
                        while (i < length) {
                            char c = string.charAt(i);
                            if (c != '\n' && c != '\r') {
                                i++;
                                continue;
                            }
                            lineEnd = i;
                            breakLength = 1;
                            if (c == '\r' && i + 1 < string.length() && string.charAt(i + 1) == '\n') {
                                breakLength = 2;
                            }
                            break;
                        }
                        state = 1;
                        remaining = breakLength;
                        modCount = lineEnd;
                    }
                }
                break;
            default:
                // Kind 1: the storage's f must still equal the value captured at construction or
                // at the last remove.
                if (((M_2) source).c.f != modCount) {
                    throw new ConcurrentModificationException();
                }
                // Kind 1 stops when no entries remain or the chain reached -2.
                return state != -2 && remaining > 0;
        }
        return true;
    }

    @Override
    public Object next() {
        switch (kind) {
            case 0:
                if (hasNext()) {
                    state = 0;
                    int lineEnd = modCount,
                        lineStart = index;
                    // Skips the line break, so the next scan begins after it.
                    index = remaining + lineEnd;
                    return ((CharSequence) source).subSequence(lineStart, lineEnd).toString();
                }
                throw new NoSuchElementException();
            default:
                M_2 map = (M_2) source;
                if (hasNext()) {
                    // Returns the entry at the current slot, remembers that slot for remove, and
                    // advances state along n.
                    int slot = state;
                    Object entry = map.c(slot);
                    index = slot;
                    state = map.c.n[slot];
                    --remaining;
                    return entry;
                } else {
                    throw new NoSuchElementException();
                }
        }
    }

    public void remove() {
        switch (kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                M_2 map = (M_2) source;
                N_2 storage = map.c;
                if (storage.f != modCount) {
                    throw new ConcurrentModificationException();
                } else if (index != -1) {
                    // Removes the last returned slot through the storage's p. modCount is then
                    // resynced to f, so this iterator's own removal does not trip the check. index
                    // -1 blocks a second remove before next.
                    storage.p(index, v_2.u(storage.c[index]));
                    N_2 realStorage = map.c;
                    if (state == realStorage.e) {
                        state = index;
                    }
                    index = -1;
                    modCount = realStorage.f;
                } else {
                    throw new IllegalStateException("no calls to next() since the last call to remove()");
                }
        }
    }

    public MultiIterator(CharSequence text) {
        kind = 0;
        Intrinsics.checkNotNullParameter(text, "string");
        source = text;
    }

    public MultiIterator(M_2 map) {
        kind = 1;
        source = map;
        N_2 storage = map.c;
        // Starts at the storage's k with e entries to return, capturing f as the expected
        // modification count.
        state = storage.k;
        index = -1;
        modCount = storage.f;
        remaining = storage.e;
    }
}
