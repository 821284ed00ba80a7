package app.text;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A kind of 0 splits text into lines at \n, \r or \r\n; a kind of 1 walks a view of a Guava HashBiMap.
 */
public final class MultiIterator implements Iterator {

    public final Object source;

    /**
     * In line mode, 0 means the next line is not yet found, 1 means found, and 2 means finished.
     * Entry mode uses only source, the view's own iterator.
     */
    public int state;
    /**
     * Line mode: start of the current line.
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
                    // After the last line remaining is -1, so this call ends the iteration.
                    if (remaining < 0) {
                        state = 2;
                        return false;
                    } else {
                        // If no break is found, the line runs to the end of the text. For "ab"
                        // this gives end 2 and remaining -1.
                        int endIdx = string.length();
                        int nextType = -1;
                        int i = index;
                        int endIdx2 = string.length();
                        while (i < endIdx2) {
                            char c = string.charAt(i);
                            if (c != '\n' && c != '\r') {
                                i++;
                                continue;
                            }
                            endIdx = i;
                            nextType = 1;
                            // A \r directly followed by \n counts as one break of length 2.
                            if (c == '\r' && i + 1 < string.length() && string.charAt(i + 1) == '\n') {
                                nextType = 2;
                            }
                            break;
                        }
                        state = 1;
                        remaining = nextType;
                        modCount = endIdx;
                    }
                }
                break;
            default:
                // The map's own iterator fails fast if the map changed other than through it.
                return ((Iterator) source).hasNext();
        }
        return true;
    }

    @Override
    public Object next() {
        switch (kind) {
            case 0:
                if (hasNext()) {
                    state = 0;
                    int startIdx = modCount,
                        endIdx = index;
                    // The next line starts after the break. For "a\r\nb" the line "a" ends at 1
                    // with a break of 2, so the next line starts at 3.
                    index = remaining + startIdx;
                    return ((CharSequence) source).subSequence(endIdx, startIdx).toString();
                }
                throw new NoSuchElementException();
            default:
                return ((Iterator) source).next();
        }
    }

    public void remove() {
        switch (kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                // A second remove without a next call throws IllegalStateException.
                ((Iterator) source).remove();
        }
    }

    /**
     * Empty text yields one empty line, and text ending in a break yields a trailing empty line.
     */
    public MultiIterator(CharSequence text) {
        kind = 0;
        Intrinsics.checkNotNullParameter(text, "string");
        source = text;
    }

    /**
     * Walks a key, value or entry view of a HashBiMap in insertion order; there is nothing to
     * remove until next is called.
     */
    public MultiIterator(Set view) {
        kind = 1;
        source = view.iterator();
    }
}
