package app.channels

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.torrevel.player.ListItemMainBinding
import com.torrevel.player.R
import util.HtmlUtils
import java.util.Locale

/**
 * One class serves two lists: kind TYPE_GROUP shows folder rows from rowItems, and any other kind
 * shows visibleItems; viewType is ignored.
 */
internal class ChannelListAdapter(
    private val host: TvBrowseFragment,
    private val kind: Int,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = when (kind) {
        TYPE_GROUP -> host.rowItems.size
        else -> host.visibleItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (kind) {
            TYPE_GROUP -> {
                val row = inflater.inflate(R.layout.row_tv_channel_group, parent, false) as TextView
                GroupHolder(row)
            }
            else -> {
                val view = inflater.inflate(R.layout.list_item_main, parent, false)
                // The first child view that cannot be found is reported by its ID.
                var missingId = R.id.logo_fallback
                // Each lookup sets missingId before it runs, so leaving run early reports the view
                // that failed. The return inside leaves onCreateViewHolder, so the throw below
                // runs only after such an early exit.
                run {
                    val logoFallback = HtmlUtils.findChildViewById(R.id.logo_fallback, view) as TextView? ?: return@run
                    missingId = R.id.logo
                    val logo = HtmlUtils.findChildViewById(R.id.logo, view) as ImageView? ?: return@run
                    missingId = R.id.number_guide
                    val numberGuide = HtmlUtils.findChildViewById(R.id.number_guide, view) as FrameLayout? ?: return@run
                    missingId = R.id.channel_number
                    val channelNumber = HtmlUtils.findChildViewById(R.id.channel_number, view) as TextView? ?: return@run
                    missingId = R.id.progress
                    val progress = HtmlUtils.findChildViewById(R.id.progress, view) as ProgressBar? ?: return@run
                    missingId = R.id.separator
                    val separator = HtmlUtils.findChildViewById(R.id.separator, view) as TextView? ?: return@run
                    missingId = R.id.detail_text
                    val detailText = HtmlUtils.findChildViewById(R.id.detail_text, view) as TextView? ?: return@run
                    missingId = R.id.title
                    val titleView = HtmlUtils.findChildViewById(R.id.title, view) as TextView? ?: return@run
                    missingId = R.id.secondary_text
                    val secondaryText = HtmlUtils.findChildViewById(R.id.secondary_text, view) as TextView? ?: return@run
                    val binding = ListItemMainBinding(
                        view as LinearLayout,
                        logoFallback,
                        logo,
                        numberGuide,
                        channelNumber,
                        progress,
                        separator,
                        detailText,
                        titleView,
                        secondaryText,
                    )
                    return ChannelHolder(binding)
                }
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (kind) {
            TYPE_GROUP -> bindGroup(holder as GroupHolder, position)
            else -> bindChannel(holder as ChannelHolder, position)
        }
    }

    private fun bindGroup(holder: GroupHolder, position: Int) {
        val item = host.rowItems[position]
        holder.textView.text = "${item.symbol}  ${item.title}"
        // No folder row is highlighted while a search query is set.
        holder.textView.isActivated =
            host.searchQuery.isEmpty() && item.categoryId == host.selectedFolderId
        holder.textView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                host.selectFolder(item, false)
            }
        }
        holder.textView.setOnClickListener {
            host.selectFolder(item, false)
        }
        // Only the down event of the OK key is handled; other keys and the up event return false
        // so default handling still applies.
        holder.textView.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN || !event.isOkKey()) {
                return@setOnKeyListener false
            }
            host.selectFolder(item, true)
            true
        }
    }

    private fun bindChannel(holder: ChannelHolder, position: Int) {
        val item = host.visibleItems[position]
        val channel = item.channel
        val title = item.title
        // Channel rows show the title with TITLE_SUFFIX_PATTERN matches removed, while
        // contentDescription keeps the full title; rows without a channel show it unchanged.
        val query = if (channel == null) title else TvBrowseFragment.TITLE_SUFFIX_PATTERN.replace(title, "")
        holder.binding.title.apply {
            text = query
            contentDescription = title
        }
        // The number is the 1-based position in the current visibleItems: position 0 shows "1", so
        // numbers follow any filtering of that list.
        holder.binding.channelNumber.text = (position + 1).toString()
        holder.binding.channelNumber.isVisible = channel != null
        holder.binding.numberGuide.isVisible = channel != null
        holder.binding.separator.isVisible = channel != null
        holder.binding.secondaryText.isVisible = channel?.isVip == true
        // Up to two leading characters of the trimmed name, uppercased in the default locale; a
        // null channel or name leaves the text null.
        holder.binding.logoFallback.text = channel?.name?.trim()?.take(2)?.uppercase(Locale.getDefault())
        host.loadLogo(holder.binding, channel)
        host.bindChannelRow(holder.binding, item)
        holder.binding.activity.apply {
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    host.showPreview(channel)
                }
            }
            setOnClickListener {
                host.selectChannel(item)
            }
            // Long press works only on channel rows; other rows get no listener and are not
            // long-clickable.
            setOnLongClickListener(
                if (channel != null) {
                    View.OnLongClickListener {
                        host.showChannelOptions(channel)
                        true
                    }
                } else {
                    null
                },
            )
            isLongClickable = channel != null
            // Repeated OK key-downs from holding the key are consumed without opening options
            // again. Rows without a channel return false.
            setOnKeyListener { _, keyCode, event ->
                when {
                    event.action != KeyEvent.ACTION_DOWN || !event.isOkKey() -> false
                    event.repeatCount > 0 -> true
                    channel != null -> {
                        host.showChannelOptions(channel, holder.binding.activity)
                        true
                    }
                    else -> false
                }
            }
        }
    }

    private companion object {
        /**
         * Any kind other than 0 builds channel rows.
         */
        const val TYPE_GROUP = 0
    }
}
