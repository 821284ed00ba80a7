package app.emoji;

import android.text.Editable;

import androidx.emoji2.text.SpannableBuilder;

/**
 * The shared editable factory of emoji-aware EditTexts. Its editables keep the layout's change
 * watcher (watcherClass) informed while emoji spans are swapped.
 */
public final class EmojiEditableFactory extends Editable.Factory {
    // Guards the creation of instance
    public static final Object lock = new Object();
    public static volatile EmojiEditableFactory instance;
    // android.text.DynamicLayout$ChangeWatcher, or null when the lookup failed
    public static Class<?> watcherClass;

    @Override
    public Editable newEditable(CharSequence source) {
        return watcherClass != null ? SpannableBuilder.create(watcherClass, source) : super.newEditable(source);
    }
}
