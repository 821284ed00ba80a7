package epg

/**
 * One EPG programme. start and end are epoch milliseconds; fields are plain Java fields so the
 * Java adapters read them directly.
 */
data class EpgProgram(
    @JvmField val title: String,
    @JvmField val description: String?,
    @JvmField val start: Long,
    @JvmField val end: Long,
)
