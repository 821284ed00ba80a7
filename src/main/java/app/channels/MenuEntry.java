/*
 * One row of the channel menu. It carries a title plus an optional channel, an optional settings
 * action and an unlock flag, and ActionClickListener picks its behaviour from these fields.
 * Equality, hashing and text form cover all four fields.
 */
package app.channels;

import java.util.Objects;

import com.torrevel.player.api.Channel;

public final class MenuEntry {
    public final String title;
    public final Channel channel;
    public final SettingsAction action;
    public final boolean unlock;

    // bits of mask: 2 drops channel, 4 drops action, 8 clears unlock
    public MenuEntry(String title, Channel channel, SettingsAction action, int mask) {
        // Example: mask 0 keeps the channel and action and sets unlock to true. Mask 8 keeps both
        // and clears unlock. Mask 14 (2|4|8) leaves a title-only entry with unlock false.
        Channel entryChannel = (mask & 2) != 0 ? null : channel;
        SettingsAction entryAction = (mask & 4) != 0 ? null : action;
        boolean entryUnlock = (mask & 8) == 0;
        this.title = title;
        this.channel = entryChannel;
        this.action = entryAction;
        this.unlock = entryUnlock;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MenuEntry)) {
            return false;
        }
        MenuEntry entry = (MenuEntry) other;
        if (!Objects.equals(title, entry.title)) {
            return false;
        }
        if (!Objects.equals(channel, entry.channel)) {
            return false;
        }
        if (!Objects.equals(action, entry.action)) {
            return false;
        }
        return unlock == entry.unlock;
    }

    @Override
    public final int hashCode() {
        int result = title.hashCode() * 31;
        Channel channel = this.channel;
        int withChannel = (result + (channel == null ? 0 : channel.hashCode())) * 31;
        SettingsAction action = this.action;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false. A null channel
        // or action adds 0.
        return (withChannel + (action != null ? action.hashCode() : 0)) * 31 + (unlock ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return "Entry(title=" + title + ", channel=" + channel + ", action=" + action + ", unlock=" + unlock + ")";
    }
}
