/*
 * Shows a two-column TV channel browser: a category column built from the bootstrap folders, with
 * a leading id -1 entry for favourites and a trailing id -2 entry for settings actions, and a
 * channel column whose rows rebuildItems derives from the selected folder or the search query.
 * Selecting a channel refreshes the now/next card from the EPG repository and schedules
 * refreshTask, while startPlayback runs a muted preview player until its deferred completes. Every
 * path that changes or leaves the selection goes through stopPlayback, which cancels the pending
 * job and releases the player. playerHandle marks the live preview, so callbacks and cleanup act
 * only while it still matches their own handle.
 */
package app.channels

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.text.HtmlCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.leanback.widget.VerticalGridView
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.binding.ChannelPanel
import app.binding.ListPanel
import app.catalog.AdultFilter
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.internal.atv_ads_framework.n0
import com.torrevel.player.DualPlayerManager
import com.torrevel.player.ListItemMainBinding
import com.torrevel.player.MainTvPlayerActivity
import com.torrevel.player.R
import com.torrevel.player.RequestTracker
import com.torrevel.player.TvApp
import com.torrevel.player.api.Channel
import epg.EpgProgram
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import tasks.TaskRunnable

@UnstableApi
class TvBrowseFragment : Fragment(R.layout.fragment_tv_browse) {

    /**
     * Set in onViewCreated and cleared in onDestroyView; every view-touching method reads it
     * through ?: return or ?.let, so calls made while there is no view do nothing.
     */
    @JvmField
    var binding: ChannelPanel? = null
    /**
     * Both adapters are created in onViewCreated before the first rebuildItems call, which calls
     * channelAdapter.notifyDataSetChanged, so rebuildItems must not run before that point.
     */
    lateinit var categoryAdapter: ChannelListAdapter
    lateinit var channelAdapter: ChannelListAdapter
    /**
     * Non-null only while a preview player exists; startPlayback's finally block and
     * checkAudioOnly compare it by reference, so work left over from an earlier start cannot
     * release or relabel a newer preview.
     */
    @JvmField
    var playerHandle: n0? = null
    /**
     * Cancelled and cleared by stopPlayback, so a queued start is dropped whenever the selection
     * changes or the fragment pauses.
     */
    @JvmField
    var pendingJob: Job? = null
    /**
     * While this is non-null, setSelectedChannel does not reschedule the play hint; stopPlayback
     * resets it to null.
     */
    @JvmField
    var pendingChannel: Channel? = null
    @JvmField
    var selectedChannel: Channel? = null

    /**
     * All delayed work (resumeTask, refreshTask and the playback timeout) is posted to and removed
     * from this one main-thread handler, so removeCallbacks only works through this same instance.
     */
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    /**
     * Formats programme times such as 19:00 for the now and up-next ranges, in the device locale.
     */
    val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    /**
     * Category rows in typeList adapter order; a row's index here equals its adapter position,
     * which updateActivatedRows and selectFolderAndFocus rely on.
     */
    var rowItems: List<Category> = emptyList()
    /**
     * -1 selects favourites, -2 the settings actions, and any other value a bootstrap folder id.
     */
    @JvmField
    var selectedFolderId: Int = -1
    /**
     * A non-empty query overrides the selected folder in rebuildItems; selectFolder resets it to
     * empty.
     */
    @JvmField
    var searchQuery: String = ""
    /**
     * Rows shown in the channel column, indexed by adapter position in refreshVisibleRows and when
     * choosing the start channel.
     */
    @JvmField
    var visibleItems: List<MenuEntry> = emptyList()

    /**
     * resumeTask is posted on every onResume and removed in onPause; refreshTask is posted 400 ms
     * after updatePlayHint and removed by stopPlayback or the next updatePlayHint.
     */
    val resumeTask = TaskRunnable(this, 19)
    val refreshTask = TaskRunnable(this, 13)

    val app: TvApp get() = TvApp.from(requireContext())
    /**
     * Several methods cast this further to MainTvPlayerActivity, so the hosting activity must be
     * that class.
     */
    val browseHost: Host get() = requireActivity() as Host

    companion object {
        /**
         * Matches a trailing parenthesised tag that starts with an ASCII letter, plus an optional
         * resolution like 720p or 1080i at the very end. For "News (HD) 1080p" it matches " (HD)
         * 1080p", and for "News (2)" it matches nothing. The lookahead makes sure only the last
         * group before the end is taken.
         */
        @JvmField
        val titleSuffixPattern = Regex("""\s+\([A-Za-z][^()]*\)(?=\s*(?:\d{3,4}[pi])?\s*$)\s*(?:\d{3,4}[pi])?\s*$""")

        // Marks the preview as audio-only once playback runs without a video track.
        @JvmStatic
        fun checkAudioOnly(
            player: ExoPlayer,
            fragment: TvBrowseFragment,
            handle: n0,
            playbackStarted: Ref.BooleanRef,
            timeout: TaskRunnable,
            panel: ChannelPanel
        ) {
            val tracks: Tracks = player.currentTracks
            // All four conditions must hold: playing, no video track, audio selected, and this
            // listener's handle still current. Marking playbackStarted and removing the timeout
            // stops the 7-second timeout from ending this preview.
            if (player.isPlaying && !tracks.containsType(C.TRACK_TYPE_VIDEO) && tracks.isTypeSelected(C.TRACK_TYPE_AUDIO) && fragment.playerHandle === handle) {
                playbackStarted.element = true
                fragment.handler.removeCallbacks(timeout)
                panel.previewHint.text = ""
                panel.audioOnlyLabel.visibility = View.VISIBLE
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Looks up a required child view, failing the same way a generated view binding does.
        fun <T : View> requireChild(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // This lookup and the two guideline lookups below keep no result, but they still throw if
        // the layout lacks the view.
        requireChild<LinearLayout>(R.id.contentRow)
        val typeList = ListPanel(requireChild<View>(R.id.typeList))
        val channelList = ListPanel(requireChild<View>(R.id.channelList))
        val channelPath = requireChild<TextView>(R.id.channelPath)
        requireChild<Guideline>(R.id.guidelineStart)
        requireChild<Guideline>(R.id.guidelineEnd)
        val channelMenu = requireChild<LinearLayout>(R.id.channelMenu)
        val previewOverlay = requireChild<TextView>(R.id.previewOverlay)
        val listTitle = requireChild<TextView>(R.id.listTitle)
        val audioOnlyLabel = requireChild<TextView>(R.id.audioOnlyLabel)
        val upNextTitle = requireChild<TextView>(R.id.upNextTitle)
        val upNext2 = requireChild<TextView>(R.id.upNext2)
        val upNext3 = requireChild<TextView>(R.id.upNext3)
        val upNext1 = requireChild<TextView>(R.id.upNext1)
        val previewPlayer = requireChild<PlayerView>(R.id.previewPlayer)
        val previewLogo = requireChild<ImageView>(R.id.previewLogo)
        val previewHint = requireChild<TextView>(R.id.previewHint)
        val nowProgress = requireChild<ProgressBar>(R.id.nowProgress)
        val nowTime = requireChild<TextView>(R.id.nowTime)
        val nowTitle = requireChild<TextView>(R.id.nowTitle)
        val settingsIcon = requireChild<ImageButton>(R.id.settingsIcon)
        val searchIcon = requireChild<ImageButton>(R.id.searchIcon)

        // binding is assigned only after every lookup has succeeded, so a missing view leaves it
        // null.
        val panel = ChannelPanel(
            view as ConstraintLayout, typeList, channelList, channelPath, channelMenu, previewOverlay,
            listTitle, audioOnlyLabel, upNextTitle, upNext2, upNext3, upNext1, previewPlayer, previewLogo,
            previewHint, nowProgress, nowTime, nowTitle, settingsIcon, searchIcon
        )
        binding = panel

        // The channel_browser string may contain HTML markup and is parsed in legacy mode.
        channelPath.text = HtmlCompat.fromHtml(getString(R.string.channel_browser), HtmlCompat.FROM_HTML_MODE_LEGACY)

        settingsIcon.setOnClickListener { browseHost.showSafeSettings() }
        searchIcon.setOnClickListener { browseHost.showSafeSearch() }

        val allItem = listOf(Category(-1, getString(R.string.all_tv), "\u2606"))
        val mappedFolders = (AdultFilter.bootstrap?.folders ?: emptyList())
            .map { folder ->
                val title = (if (app.playerPrefs.language == "en") folder.titleEn else null) ?: folder.title
                val folderId = folder.folderId
                // A trimmed, non-blank folder icon wins. Otherwise a non-adult folder takes the
                // first symbol countryFlag recognises among its titles split on '/', so "Sports /
                // Radio" tries "sports" and then "radio". Adult folders always get a fixed symbol.
                val icon = folder.icon?.trim()?.takeIf { it.length > 0 } ?: if (!folder.adult) {
                    listOfNotNull(folder.title, folder.titleEn)
                        .flatMap { it.split('/') }
                        .firstNotNullOfOrNull { label -> countryFlag(label.trim().lowercase()) }
                        ?: "\u25a6"
                } else {
                    "\u2471"
                }
                Category(folderId, title, icon)
            }

        // The ids -1 and -2 must never collide with real folder ids, since selection, row
        // activation and rebuildItems all key off them.
        rowItems = allItem + mappedFolders + Category(-2, getString(R.string.recent), "\u2699")

        // Finds the activity's current channel in the first folder that lists it.
        val currentChannelId = (browseHost as MainTvPlayerActivity).currentChannel?.channelId
        val startChannel = if (currentChannelId != null) {
            (AdultFilter.bootstrap?.folders ?: emptyList())
                .flatMap { it.channels }
                .firstOrNull { it.channelId == currentChannelId }
        } else {
            null
        }

        // Precedence: the activity's pending folder, then the current channel's folder, then the
        // first bootstrap folder, then -1.
        selectedFolderId = (browseHost as MainTvPlayerActivity).pendingFolderId
            ?: startChannel?.let { AdultFilter.folderOf(it) }?.folderId
            ?: (AdultFilter.bootstrap?.folders ?: emptyList()).firstOrNull()?.folderId
            ?: -1

        categoryAdapter = ChannelListAdapter(this, 0)
        channelAdapter = ChannelListAdapter(this, 1)

        (typeList.list as RecyclerView).adapter = categoryAdapter
        (channelList.list as RecyclerView).adapter = channelAdapter

        (channelList.list as RecyclerView).addOnScrollListener(ChannelScrollListener())

        (typeList.list as RecyclerView).itemAnimator = null
        (channelList.list as RecyclerView).itemAnimator = null
        panel.previewPlayer.isFocusable = false

        // An unknown folder id gives index -1, which falls back to row 0.
        scrollToPosition(typeList.list as RecyclerView, rowItems.indexOfFirst { it.id == selectedFolderId }.let { if (it < 0) 0 else it })
        // Must run before startPos is computed, because it fills visibleItems.
        rebuildItems()

        // Without a start channel, or if it is not in this folder, row 0 is used; a message row
        // has no channel, so the selection becomes null.
        val startPos = visibleItems.indexOfFirst { startChannel != null && it.channel?.channelId == startChannel.channelId }.let { if (it < 0) 0 else it }
        scrollToPosition(channelList.list as RecyclerView, startPos)
        setSelectedChannel(visibleItems.getOrNull(startPos)?.channel)

        (channelList.list as RecyclerView).post {
            if (playerHandle == null) {
                (panel.channelList.list as RecyclerView).requestFocus()
            }
        }

        panel.channelMenu.setOnClickListener { browseHost.setMenuVisible(true) }
        // The dimmed alpha marks the card as unfocused, and focusing it opens the host menu just
        // as a click does.
        panel.channelMenu.setOnFocusChangeListener { _, hasFocus ->
            panel.channelMenu.animate().alpha(if (hasFocus) 1.0f else 0.56f).setDuration(120L).start()
            if (hasFocus) {
                browseHost.setMenuVisible(true)
            }
        }
        // D-pad left returns focus to the channel list; right closes the menu only while a preview
        // exists; other keys are left to default handling.
        panel.channelMenu.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                (panel.channelList.list as RecyclerView).requestFocus()
                true
            } else if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && playerHandle != null) {
                browseHost.setMenuVisible(false)
                true
            } else {
                false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-arms the delayed refresh after onPause stopped it, but only if a channel is selected.
        if (selectedChannel != null) {
            updatePlayHint()
        }
        handler.post(resumeTask)
    }

    override fun onPause() {
        // Stops the resume task and any preview, so nothing keeps playing while the fragment is
        // paused.
        handler.removeCallbacks(resumeTask)
        stopPlayback()
        super.onPause()
    }

    override fun onDestroyView() {
        // Must run before binding is nulled, because releasePlayer and stopPlayback use binding to
        // detach the player and clear preview views.
        stopPlayback()
        binding?.let { (it.channelList.list as RecyclerView).adapter = null }
        binding?.let { (it.typeList.list as RecyclerView).adapter = null }
        binding = null
        super.onDestroyView()
    }

    fun setSelectedChannel(channel: Channel?) {
        // Reselecting the same channel keeps the running preview. A to A stops nothing, A to B
        // stops, and any null selection stops.
        if (selectedChannel?.channelId != channel?.channelId || channel == null) {
            stopPlayback()
        }
        selectedChannel = channel
        updateNowPlaying()
        // The hint and its delayed refresh are scheduled only for a real channel, when no start is
        // pending and the fragment is resumed.
        if (channel != null && pendingChannel == null && isResumed) {
            updatePlayHint()
        }
    }

    fun selectFolder(folderId: Int) {
        // Choosing the already selected folder does nothing unless a search is active, in which
        // case it clears the search and shows the folder again.
        if (selectedFolderId == folderId && searchQuery.length == 0) return

        selectedFolderId = folderId
        searchQuery = ""

        rebuildItems()

        binding?.let { panel ->
            scrollToPosition(panel.channelList.list as RecyclerView, 0)
        }

        // Folders with only a message row yield a null channel, which stops any preview.
        val firstChannel = visibleItems.firstOrNull()?.channel
        setSelectedChannel(firstChannel)

        updateActivatedRows()
    }

    fun selectFolderAndFocus(folderId: Int) {
        // Without a view, nothing is selected at all.
        val panel = binding ?: return
        val channelList = panel.channelList
        selectFolder(folderId)
        val folderIndex = rowItems.indexOfFirst { it.id == folderId }
        scrollToPosition(panel.typeList.list as RecyclerView, if (folderIndex >= 0) folderIndex else 0)
        scrollToPosition(channelList.list as RecyclerView, 0)
        (channelList.list as RecyclerView).requestFocus()
    }

    fun updateActivatedRows() {
        val panel = binding ?: return
        val list = panel.typeList.list as RecyclerView
        for (childView in list.children) {
            // While a search is active no category is shown as activated; otherwise only the
            // attached row whose adapter position maps to the selected folder is.
            val isActive = if (searchQuery.length == 0) {
                val folderRow = rowItems.getOrNull(list.getChildAdapterPosition(childView))
                folderRow != null && folderRow.id == selectedFolderId
            } else {
                false
            }
            childView.isActivated = isActive
        }
    }

    /**
     * Rebinds the rows currently attached to the channel list in place, without notifying the
     * adapter, using each row's adapter position to index visibleItems.
     */
    fun refreshVisibleRows() {
        val panel = binding ?: return
        val list = panel.channelList.list as RecyclerView
        val childCount = list.childCount
        for (index in 0 until childCount) {
            val childView = list.getChildAt(index)
            val item = visibleItems.getOrNull(list.getChildAdapterPosition(childView))
            if (item != null) {
                // Channel list holders must be ChannelHolder.
                val row = (list.getChildViewHolder(childView) as ChannelHolder).binding
                bindChannelRow(row, item)
                // loadLogo skips rows whose logo candidates have not changed, so a refresh does
                // not restart image loads.
                loadLogo(row, item.channel)
            }
        }
    }

    fun rebuildItems() {
        val folder = (AdultFilter.bootstrap?.folders ?: emptyList()).firstOrNull { it.folderId == selectedFolderId }
        binding?.let { panel ->
            panel.listTitle.text = if (searchQuery.length == 0) getString(R.string.browse) else getString(R.string.search_results, searchQuery)
        }

        // Search takes precedence over the selected folder and spans every folder,
        // case-insensitively. Adult folders and adult channels are excluded until unlocked. A
        // channel listed in several folders appears once per folder.
        // MenuEntry masks: 12 makes a channel row, 10 an action row, 6 the unlock row and 14 a
        // message row.
        var resultList: List<MenuEntry> = if (searchQuery.length > 0) {
            (AdultFilter.bootstrap?.folders ?: emptyList())
                .asSequence()
                .filter { !it.adult || AdultFilter.adultUnlocked }
                .flatMap { it.channels.asSequence() }
                .filter { it.name.contains(searchQuery, ignoreCase = true) }
                .filterNot { AdultFilter.isAdult(it) && !AdultFilter.adultUnlocked }
                .map { MenuEntry(it.name, it, null, 12) }
                .toList()
        } else if (selectedFolderId == -2) {
            // Builds four settings actions with ids 1, 2, 4 and 3, in that display order; the
            // autostart and fill_screen subtitles read their preferences with a default of true.
            val activity = browseHost as MainTvPlayerActivity
            listOf(
                SettingsAction(
                    1,
                    activity.getString(R.string.autostart_menu),
                    activity.getString(if (activity.appComponent.playerPrefs.preferences.getBoolean("autostart", true)) R.string.autostart_enabled else R.string.autostart_disabled)
                ),
                SettingsAction(2, activity.getString(R.string.pin_code_menu), "\u2022\u2022\u2022\u2022"),
                SettingsAction(
                    4,
                    activity.getString(R.string.display_mode),
                    activity.getString(if (activity.appComponent.playerPrefs.preferences.getBoolean("fill_screen", true)) R.string.fill_screen else R.string.fit_to_screen)
                ),
                SettingsAction(3, activity.getString(R.string.language_menu, activity.appComponent.playerPrefs.language.uppercase(Locale.US)), "RU / EN")
            ).map {
                MenuEntry(it.title, null, it, 10)
            }
        } else if (selectedFolderId == -1) {
            // Favourites: only channels the user marked, once each
            val favoriteIds = app.playerPrefs.favoriteChannels
            (AdultFilter.bootstrap?.folders ?: emptyList())
                .flatMap { it.channels }
                .filter { favoriteIds.contains(it.channelId) }
                .distinctBy { it.channelId }
                .map { MenuEntry(it.name, it, null, 12) }
        } else if (folder != null && folder.adult && !AdultFilter.adultUnlocked) {
            listOf(MenuEntry(getString(R.string.adult_locked_hint), null, null, 6))
        } else {
            (folder?.channels ?: emptyList()).map {
                MenuEntry(it.name, it, null, 12)
            }
        }

        // An empty result becomes one message row: no_results when searching, all_favorites_hint
        // for favourites, and no_channels otherwise. The settings list is never empty.
        if (resultList.isEmpty()) {
            val messageId = if (searchQuery.length > 0) R.string.no_results else if (selectedFolderId == -1) R.string.all_favorites_hint else R.string.no_channels
            resultList = listOf(MenuEntry(getString(messageId), null, null, 14))
        }

        visibleItems = resultList
        // The whole list is replaced, so the adapter is told every row changed.
        channelAdapter.notifyDataSetChanged()
    }

    /**
     * Compares the lowercase, trimmed label against fixed names in two languages and returns the
     * matching symbol, or null if there is no match.
     */
    fun countryFlag(country: String): String? = when (country) {
        "kazakhstan", "\u043a\u0430\u0437\u0430\u0445\u0441\u0442\u0430\u043d" -> "\ud83c\uddf0\ud83c\uddff"
        "israel", "\u0438\u0437\u0440\u0430\u0438\u043b\u044c" -> "\ud83c\uddee\ud83c\uddf1"
        "spain", "\u0438\u0441\u043f\u0430\u043d\u0438\u044f" -> "\ud83c\uddea\ud83c\uddf8"
        "canada", "\u043a\u0430\u043d\u0430\u0434\u0430" -> "\ud83c\udde8\ud83c\udde6"
        "arabic tv", "\u0430\u0440\u0430\u0431\u0441\u043a\u0438\u0435 \u043a\u0430\u043d\u0430\u043b\u044b" -> "\ud83c\udf0d"
        "france", "\u0444\u0440\u0430\u043d\u0446\u0438\u044f" -> "\ud83c\uddeb\ud83c\uddf7"
        "movies", "\u043a\u0438\u043d\u043e" -> "\ud83c\udf9e"
        "poland", "\u043f\u043e\u043b\u044c\u0448\u0430" -> "\ud83c\uddf5\ud83c\uddf1"
        "russia", "\u0440\u043e\u0441\u0441\u0438\u044f" -> "\ud83c\uddf7\ud83c\uddfa"
        "sports", "\u0441\u043f\u043e\u0440\u0442" -> "\u26bd"
        "uk", "\u0432\u0435\u043b\u0438\u043a\u043e\u0431\u0440\u0438\u0442\u0430\u043d\u0438\u044f" -> "\ud83c\uddec\ud83c\udde7"
        "ukraine", "\u0443\u043a\u0440\u0430\u0438\u043d\u0430" -> "\ud83c\uddfa\ud83c\udde6"
        "belarus", "\u0431\u0435\u043b\u0430\u0440\u0443\u0441\u044c", "\u0431\u0435\u043b\u043e\u0440\u0443\u0441\u0441\u0438\u044f" -> "\ud83c\udde7\ud83c\uddfe"
        "germany", "\u0433\u0435\u0440\u043c\u0430\u043d\u0438\u044f" -> "\ud83c\udde9\ud83c\uddea"
        "usa", "\u0441\u0448\u0430" -> "\ud83c\uddfa\ud83c\uddf8"
        "italy", "\u0438\u0442\u0430\u043b\u0438\u044f" -> "\ud83c\uddee\ud83c\uddf9"
        "radio", "\u0440\u0430\u0434\u0438\u043e" -> "\ud83d\udcfb"
        else -> null
    }

    fun loadLogo(row: ListItemMainBinding, channel: Channel?) {
        // Candidates are the channel's own non-blank logo, then the EPG schedule's logo; distinct
        // drops the second one when both are the same.
        val channelLogoUrl = channel?.logoUrl?.takeIf { !it.isBlank() }
        val scheduleLogoUrl = channel?.let { app.graph.epgRepository.scheduleFor(it) }?.logoUrl
        val logos = listOfNotNull(channelLogoUrl, scheduleLogoUrl).distinct()
        val logo = row.logo
        // The candidate list stored on numberGuide is compared by list equality, so rebinding a
        // row with the same URLs leaves the loaded image alone.
        if (row.numberGuide.tag == logos) return
        row.numberGuide.tag = logos
        val requestManager: RequestManager = Glide.with(logo)
        // Clears the recycled row's earlier request, kept in the logo's tag, so an old image
        // cannot arrive after the new one.
        requestManager.clear(logo.tag as? CustomTarget<*>)
        // Shows the fallback until an image arrives; a row with no candidates keeps it.
        logo.setImageDrawable(null)
        row.logoFallback.visibility = View.VISIBLE
        if (logos.isEmpty()) return
        var request: RequestBuilder<Drawable> = requestManager.load(logos.first())

        if (logos.size > 1) {
            // If the first URL fails, Glide loads the second candidate as an error request.
            request = request.error(requestManager.load(logos.last()))
        }
        // The returned target is kept in the logo's tag so the next call can clear it.
        logo.tag = request.into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                logo.setImageDrawable(resource)
                row.logoFallback.visibility = View.GONE
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                logo.setImageDrawable(placeholder)
            }
        })
    }

    fun bindChannelRow(row: ListItemMainBinding, item: MenuEntry) {
        val channel = item.channel
        val now = System.currentTimeMillis()
        val program = if (channel != null) app.graph.epgRepository.currentProgram(channel, now) else null
        val subtitle = row.detailText
        val progress = row.progress
        val action = item.action
        // Subtitle precedence: the action's subtitle, then the current programme title, then
        // no_program for a channel, and otherwise empty, as for message rows.
        val title = if (action != null) {
            action.subtitle
        } else if (program != null) {
            program.title
        } else if (channel != null) {
            getString(R.string.no_program)
        } else {
            ""
        }
        subtitle.text = title
        val subtitleView = row.detailText
        // An empty subtitle is hidden, so message rows show only their title.
        subtitleView.isVisible = subtitleView.text.length != 0
        // INVISIBLE rather than GONE keeps the row's layout the same whether or not a programme
        // exists.
        progress.visibility = if (program != null) View.VISIBLE else View.INVISIBLE
        progress.progress = if (program != null) getProgressPercent(program, now) else 0
        // The star shows whether the channel is in the favourites preference.
        row.separator.text =
            if (channel != null && app.playerPrefs.favoriteChannels.contains(channel.channelId)) "★" else "☆"
    }

    fun getProgressPercent(program: EpgProgram, now: Long): Int {
        // For start 1000, end 5000 and now 2000, it returns 1000*100/4000 = 25. A zero duration is
        // treated as 1, which avoids division by zero, and times outside the programme are clamped
        // to 0 or 100.
        val duration = program.end - program.start
        return ((now - program.start) * 100 / duration.coerceAtLeast(1L)).toInt().coerceIn(0, 100)
    }

    fun updatePlayHint() {
        // Removing the earlier post first means a quick run of selections leaves only one refresh,
        // 400 ms after the last one.
        handler.removeCallbacks(refreshTask)
        val panel = binding ?: return
        selectedChannel?.let {
            // A locked adult channel shows the lock hint and schedules no refresh.
            val channelAdult = AdultFilter.isAdult(it) && !AdultFilter.adultUnlocked
            panel.previewHint.setText(if (channelAdult) R.string.adult_locked_hint else R.string.update_playback)
            if (!channelAdult) handler.postDelayed(refreshTask, 400L)
        }
    }

    fun updateNowPlaying() {
        val panel = binding ?: return
        val progress = panel.nowProgress
        val card = panel.channelMenu
        val channel = selectedChannel
        // INVISIBLE keeps the card's space in the layout while no channel is selected.
        card.visibility = if (channel == null) View.INVISIBLE else View.VISIBLE
        if (channel == null) return
        val now = System.currentTimeMillis()
        card.contentDescription = getString(R.string.activate_channel_hint, channel.name)

        val schedule = app.graph.epgRepository.scheduleFor(channel)
        // Takes the first three programmes, in schedule order, that start after now; the current
        // programme is not one of them.
        val upcomingPrograms = (schedule?.programs ?: emptyList())
            .asSequence()
            .filter { it.start > now }
            .take(3)
            .toList()
        val currentProgram = app.graph.epgRepository.currentProgram(channel, now)

        panel.nowTitle.text = currentProgram?.title ?: getString(R.string.no_program)
        panel.nowTime.text = currentProgram?.let { "${timeFormat.format(Date(it.start))} – ${timeFormat.format(Date(it.end))}" } ?: ""
        progress.visibility = if (currentProgram != null) View.VISIBLE else View.INVISIBLE
        progress.progress = if (currentProgram != null) getProgressPercent(currentProgram, now) else 0

        val nextProgramList = listOf(panel.upNext1, panel.upNext2, panel.upNext3)
        nextProgramList.forEachIndexed { index, textView ->
            val item = upcomingPrograms.getOrNull(index)
            textView.isVisible = item != null
            if (item != null) {
                val timeRange = "${timeFormat.format(Date(item.start))} – ${timeFormat.format(Date(item.end))}"
                val itemText = "$timeRange   ${item.title}"
                // Only the time-range part of each line gets the colour span.
                textView.text = SpannableString(itemText).apply { setSpan(ForegroundColorSpan(-4602667), 0, timeRange.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
            }
        }

        // The heading is hidden when no upcoming programme exists.
        panel.upNextTitle.isVisible = upcomingPrograms.isNotEmpty()
    }

    suspend fun startPlayback(channel: Channel, url: String) {
        val panel: ChannelPanel = binding ?: return
        val manager = (browseHost as MainTvPlayerActivity).playerManager!!
        val timeoutTracker = RequestTracker()
        // The preview gets its own client from the shared one, with the tracker as event listener,
        // no retry on connection failure and no overall call timeout (0).
        val client = manager.network.httpClient().newBuilder()
            .eventListener(timeoutTracker)
            .retryOnConnectionFailure(false)
            .callTimeout(0L, TimeUnit.MILLISECONDS)
            .build()

        val httpFactory = OkHttpDataSource.Factory(client)
        DualPlayerManager.applyHeaders(channel, httpFactory)

        val context = manager.activity
        val defaultDataSource = DefaultDataSource.Factory(context, httpFactory)
        // A minimum retry count of 0 makes load errors surface at once, so the preview fails fast.
        val mediaSourceFactory = DefaultMediaSourceFactory(defaultDataSource).setLoadErrorHandlingPolicy(DefaultLoadErrorHandlingPolicy(0))
        val exoPlayer = ExoPlayer.Builder(context, manager.renderersFactory).setMediaSourceFactory(mediaSourceFactory).build()

        // The preview is muted.
        exoPlayer.volume = 0f
        val handle = n0(15, exoPlayer, timeoutTracker)
        // The handle is stored before the player is attached, so listener checks against
        // playerHandle succeed from the first event.
        playerHandle = handle
        panel.previewPlayer.player = exoPlayer
        panel.previewHint.setText(R.string.update_playback)

        // finished is handed to the timeout runnable and the listener; the coroutine suspends on
        // it below, and if the coroutine is cancelled, await throws and the finally block still
        // runs.
        val finished = CompletableDeferred<Unit>()
        val timeoutRunnable = TaskRunnable(finished, 14)
        val playbackStarted = Ref.BooleanRef()

        val playerListener = PlayerListener(this, handle, finished, playbackStarted, timeoutRunnable, panel, exoPlayer)

        try {
            exoPlayer.addListener(playerListener)
            // The timeout is posted before the media is prepared, so the 7-second limit also
            // covers connecting.
            handler.postDelayed(timeoutRunnable, 7000L)
            exoPlayer.setMediaItem(MediaItem.fromUri(url))
            exoPlayer.prepare()
            exoPlayer.play()
            finished.await()
        } finally {
            handler.removeCallbacks(timeoutRunnable)
            exoPlayer.removeListener(playerListener)
            // Releases only if this preview is still current; if stopPlayback already released it,
            // playerHandle is null or newer, so nothing is released twice.
            if (playerHandle === handle) {
                releasePlayer()
            }
        }
    }

    fun getChannelList(panel: ChannelPanel): RecyclerView = panel.channelList.list as RecyclerView

    fun scrollToPosition(view: RecyclerView, position: Int) {
        // Negative positions, such as an index that was not found, are ignored.
        if (position < 0) return
        if (view is VerticalGridView) {
            view.setSelectedPosition(position)
            return
        }
        // Any list that is not a VerticalGridView must use a LinearLayoutManager; this scrolls the
        // item to the top edge.
        val lm = view.layoutManager as LinearLayoutManager
        lm.scrollToPositionWithOffset(position, 0)
    }

    fun releasePlayer() {
        val handle = playerHandle
        // The field is cleared before any release work, so later callbacks and finally blocks see
        // that this preview is no longer current.
        playerHandle = null
        binding?.let { panel ->
            panel.previewPlayer.player = null
            panel.audioOnlyLabel.isVisible = false
            panel.previewOverlay.isVisible = false
        }
        if (handle != null) {
            (handle.e as RequestTracker).cancelAll(true)
            (handle.d as ExoPlayer).release()
        }
    }

    fun stopPlayback() {
        // Order: cancel the delayed refresh, drop the pending start, release the player, then
        // clear the preview hint and logo.
        handler.removeCallbacks(refreshTask)
        pendingChannel = null
        pendingJob?.cancel()
        pendingJob = null
        releasePlayer()
        binding?.let { panel ->
            val logo = panel.previewLogo
            panel.previewHint.text = ""
            // The logo's Glide request is cleared and the logo hidden only if it is visible.
            if (logo.visibility == View.VISIBLE) {
                Glide.with(this).clear(logo)
                logo.visibility = View.GONE
            }
        }
    }
}
