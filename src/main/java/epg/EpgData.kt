package epg

import android.util.Log
import android.util.Xml
import com.torrevel.player.api.Channel
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.GzipSource
import okio.buffer
import org.xmlpull.v1.XmlPullParser

/**
 * The EPG store: loads XMLTV (plain or gzip) with the shared client and keeps the programmes of
 * the catalog's channels, sorted by start. It also holds the EPG settings.
 */
class EpgData(private val client: OkHttpClient) {
    /** Catch-up days for channels without their own; the last bootstrap's value (7 until then). */
    @JvmField @Volatile var defaultCatchupDays: Int = 7

    /** One channel's guide: its XMLTV logo and programmes sorted by start. */
    class Schedule(val logoUrl: String?, val programs: List<EpgProgram>)

    @Volatile private var schedules: Map<String, Schedule> = emptyMap()

    fun scheduleFor(channel: Channel): Schedule? = channel.tvgId?.let { schedules[it] }

    fun currentProgram(channel: Channel, now: Long): EpgProgram? =
        scheduleFor(channel)?.programs?.firstOrNull { now >= it.start && now < it.end }

    /**
     * Loads [url] and [urls] (blank and repeated ones skipped), keeping the channels in [tvgIds] and
     * programmes that ended at most [catchupDays] days ago. True when at least one source loaded;
     * otherwise the old guide stays.
     */
    suspend fun loadEpg(catchupDays: Int, url: String?, urls: List<String>, tvgIds: Set<String>): Boolean =
        withContext(Dispatchers.IO) {
            defaultCatchupDays = catchupDays
            val since = System.currentTimeMillis() - catchupDays.coerceAtLeast(0) * 86_400_000L
            val logos = HashMap<String, String>()
            val programs = HashMap<String, MutableList<EpgProgram>>()
            var loaded = false
            for (source in (listOfNotNull(url) + urls).map { it.trim() }.filter { it.isNotEmpty() }.distinct()) {
                runCatching {
                    client.newCall(Request.Builder().url(source).build()).execute().use { response ->
                        check(response.isSuccessful) { "HTTP ${response.code}" }
                        val body = response.body!!.source()
                        // Gzip files (magic 1f 8b) served without Content-Encoding are unpacked here.
                        val gzip = body.request(2) && body.buffer[0] == 0x1f.toByte() && body.buffer[1] == 0x8b.toByte()
                        parse((if (gzip) GzipSource(body).buffer() else body).inputStream(), tvgIds, since, logos, programs)
                    }
                    loaded = true
                }.onFailure { Log.w("EpgData", "XMLTV $source: ${it.message}") }
            }
            if (loaded) {
                schedules = (programs.keys + logos.keys).associateWith { id ->
                    Schedule(logos[id], programs[id].orEmpty().sortedBy { it.start }.distinctBy { it.start })
                }
            }
            loaded
        }

    private fun parse(
        input: InputStream,
        tvgIds: Set<String>,
        since: Long,
        logos: MutableMap<String, String>,
        programs: MutableMap<String, MutableList<EpgProgram>>,
    ) {
        val parser = Xml.newPullParser()
        parser.setInput(input, null)
        var channel: String? = null
        var start = 0L
        var end = 0L
        var title: String? = null
        var desc: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG) {
                when (parser.name) {
                    "channel" -> channel = parser.getAttributeValue(null, "id")?.takeIf { it in tvgIds }
                    "icon" -> if (channel != null && title == null) {
                        parser.getAttributeValue(null, "src")?.let { logos.getOrPut(channel!!) { it } }
                    }
                    "programme" -> {
                        channel = parser.getAttributeValue(null, "channel")?.takeIf { it in tvgIds }
                        start = parseTime(parser.getAttributeValue(null, "start"))
                        end = parseTime(parser.getAttributeValue(null, "stop"))
                        title = ""
                        desc = null
                    }
                    "title" -> if (title == "") title = parser.nextText().trim()
                    "desc" -> if (title != null && desc == null) desc = parser.nextText().trim()
                }
            } else if (parser.eventType == XmlPullParser.END_TAG) {
                if (parser.name == "programme") {
                    val id = channel
                    if (id != null && start > 0 && end > start && end > since) {
                        programs.getOrPut(id) { ArrayList() }.add(EpgProgram(title.orEmpty(), desc, start, end))
                    }
                    title = null
                }
                if (parser.name == "programme" || parser.name == "channel") channel = null
            }
        }
    }

    /** XMLTV time "20240101120000 +0300"; without a zone it is UTC. 0 when unreadable. */
    private fun parseTime(value: String?): Long {
        val text = value?.trim() ?: return 0L
        val withZone = if (text.length > 14) text else "${text.take(14)} +0000"
        return runCatching { SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).parse(withZone)!!.time }.getOrDefault(0L)
    }
}
