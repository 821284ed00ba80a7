/*
 * Supplies a new SimpleDateFormat in the default locale on each call: mode 0 gives hours and
 * minutes, and any other mode prefixes day and month.
 */
package com.torrevel.player;

import java.text.SimpleDateFormat;
import java.util.Locale;

import kotlin.jvm.functions.Function0;

public final class DateFormatProvider implements Function0 {
    public final int mode;

    public DateFormatProvider(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                return new SimpleDateFormat("HH:mm", Locale.getDefault());
            }
            default: {
                return new SimpleDateFormat("dd.MM HH:mm", Locale.getDefault());
            }
        }
    }
}
