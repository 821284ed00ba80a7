package app.catalog

import com.torrevel.player.api.BootstrapResponse
import com.torrevel.player.api.Channel
import com.torrevel.player.api.ChannelFolder

/**
 * The catalogue from the last bootstrap and the adult lock. adultUnlocked is set once the PIN is
 * entered and cleared again when the adult content is locked (screen off).
 */
object AdultFilter {
    @JvmField
    @Volatile
    var bootstrap: BootstrapResponse? = null

    @JvmField
    @Volatile
    var adultUnlocked: Boolean = false

    /** The first folder listing this channel (matched by id), or null. */
    @JvmStatic
    fun folderOf(channel: Channel): ChannelFolder? =
        bootstrap?.folders?.firstOrNull { folder -> folder.channels.any { it.channelId == channel.channelId } }

    /** A channel is adult when it is flagged itself or sits in any adult folder. */
    @JvmStatic
    fun isAdult(channel: Channel): Boolean =
        channel.adult || (bootstrap?.folders ?: emptyList()).any { folder ->
            folder.adult && folder.channels.any { it.channelId == channel.channelId }
        }

    /** Adult and not unlocked: such a channel must not play. */
    @JvmStatic
    fun isRestricted(channel: Channel): Boolean = isAdult(channel) && !adultUnlocked
}
