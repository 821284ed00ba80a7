/*
 * Holds the five ad mode names as string constants, each value spelling out its number and layout
 * name; the private constructor leaves INSTANCE as the only instance.
 */
package com.torrevel.player.api;

public final class AdMode {
    public static final AdMode INSTANCE = new AdMode();
    public static final String MODE_1_CLEAN = "MODE_1_CLEAN";
    public static final String MODE_2_RIGHT_SQUEEZE = "MODE_2_RIGHT_SQUEEZE";
    public static final String MODE_3_L_BAR_DOUBLE = "MODE_3_L_BAR_DOUBLE";
    public static final String MODE_4_LOWER_THIRD = "MODE_4_LOWER_THIRD";
    public static final String MODE_5_TICKER_CRAWLER = "MODE_5_TICKER_CRAWLER";

    private AdMode() {
    }
}
