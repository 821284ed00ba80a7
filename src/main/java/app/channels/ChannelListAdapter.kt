/*
 * A RecyclerView adapter that renders one of two lists owned by a TvBrowseFragment, picked once by
 * the constructor's kind: folder rows from rowItems when kind is TYPE_GROUP, channel rows from
 * visibleItems otherwise. Item count, holder creation and binding all switch on that same kind, so
 * one adapter instance never mixes row types. Binding reads the fragment's lists by position and
 * wires focus, click, long-click and key listeners that call back into the fragment or its host
 * activity. Keys other than an OK key-down are passed to KeyListener.
 */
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
import androidx.viewbinding.ViewBindings
import com.torrevel.player.ListItemMainBinding
import com.torrevel.player.MainTvPlayerActivity
import com.torrevel.player.R
import java.util.Locale

class ChannelListAdapter(
    private val fragment: TvBrowseFragment,
    private val kind: Int,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The kind decides which fragment list backs the count; any value other than TYPE_GROUP (0)
     * selects channel rows.
     */
    override fun getItemCount(): Int = when (kind) {
        TYPE_GROUP -> fragment.rowItems.size
        else -> fragment.visibleItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (kind) {
            TYPE_GROUP -> {
                // The group layout's root must itself be a TextView, or this cast throws
                // ClassCastException.
                val row = inflater.inflate(R.layout.row_tv_channel_group, parent, false) as TextView
                TextHolder(row)
            }
            else -> {
                val view = inflater.inflate(R.layout.list_item_main, parent, false)
                // The first child view that cannot be found is reported by its ID.
                var missingId = R.id.logo_fallback
                // missingId is moved forward before each lookup, so when a lookup returns null and
                // return@run leaves the block, it names the absent view; for example, with no logo
                // child, missingId is R.id.logo when the throw below runs.
                run {
                    val logoFallback = ViewBindings.findChildViewById<TextView>(view, R.id.logo_fallback) ?: return@run
                    missingId = R.id.logo
                    val logo = ViewBindings.findChildViewById<ImageView>(view, R.id.logo) ?: return@run
                    missingId = R.id.number_guide
                    val numberGuide = ViewBindings.findChildViewById<FrameLayout>(view, R.id.number_guide) ?: return@run
                    missingId = R.id.channel_number
                    val channelNumber = ViewBindings.findChildViewById<TextView>(view, R.id.channel_number) ?: return@run
                    missingId = R.id.progress
                    val progress = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progress) ?: return@run
                    missingId = R.id.separator
                    val separator = ViewBindings.findChildViewById<TextView>(view, R.id.separator) ?: return@run
                    missingId = R.id.detail_text
                    val detailText = ViewBindings.findChildViewById<TextView>(view, R.id.detail_text) ?: return@run
                    missingId = R.id.title
                    val titleView = ViewBindings.findChildViewById<TextView>(view, R.id.title) ?: return@run
                    missingId = R.id.secondary_text
                    val secondaryText = ViewBindings.findChildViewById<TextView>(view, R.id.secondary_text) ?: return@run
                    // The inflated root is cast to LinearLayout, so list_item_main must have a
                    // LinearLayout as its root.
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
                    // Returning here leaves onCreateViewHolder itself, so the throw is reached
                    // only when a lookup failed.
                    return ChannelHolder(binding)
                }
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (kind) {
            TYPE_GROUP -> bindGroup(holder as TextHolder, position)
            else -> bindChannel(holder as ChannelHolder, position)
        }
    }

    private fun bindGroup(holder: TextHolder, position: Int) {
        val item = fragment.rowItems[position]
        holder.textView.text = "${item.symbol}  ${item.title}"
        // A folder row is activated only while the search query is empty and its id equals the
        // selected folder, so no row is activated during a search.
        holder.textView.isActivated =
            fragment.searchQuery.isEmpty() && item.id == fragment.selectedFolderId
        // Focusing a row selects its folder, so moving focus with the D-pad changes the selection
        // without a click.
        holder.textView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                fragment.selectFolder(item.id)
            }
        }
        holder.textView.setOnClickListener {
            fragment.selectFolder(item.id)
        }
        // Only the down event of the OK key is handled here; other keys go to KeyListener (up from
        // the first row to the search button), else default handling still applies.
        holder.textView.setOnKeyListener { view, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN || !event.isOkKey()) {
                return@setOnKeyListener KeyListener(fragment, item, holder).onKey(view, keyCode, event)
            }
            // Consuming the OK key-down here stops the view's own key-down handling from running
            // for that key.
            fragment.selectFolderAndFocus(item.id)
            true
        }
    }

    private fun bindChannel(holder: ChannelHolder, position: Int) {
        val item = fragment.visibleItems[position]
        val channel = item.channel
        val title = item.title
        // Channel rows display the title with the part matching titleSuffixPattern removed, while
        // contentDescription keeps the full title; rows without a channel show the title
        // unchanged.
        val shortTitle = if (channel == null) title else TvBrowseFragment.titleSuffixPattern.replace(title, "")
        holder.binding.title.apply {
            text = shortTitle
            contentDescription = title
        }
        // The number is the 1-based adapter position, e.g. position 0 shows "1", so it follows the
        // current visible order.
        holder.binding.channelNumber.text = (position + 1).toString()
        holder.binding.channelNumber.isVisible = channel != null
        holder.binding.numberGuide.isVisible = channel != null
        holder.binding.separator.isVisible = channel != null
        holder.binding.secondaryText.isVisible = channel?.isVip == true
        // The fallback text is the first two characters of the trimmed channel name, uppercased in
        // the default locale, e.g. " news " gives "NE"; with no channel it is null and the text is
        // cleared.
        holder.binding.logoFallback.text = channel?.name?.trim()?.take(2)?.uppercase(Locale.getDefault())
        fragment.loadLogo(holder.binding, channel)
        fragment.bindChannelRow(holder.binding, item)
        holder.binding.root.apply {
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // For rows without a channel this passes null.
                    fragment.setSelectedChannel(channel)
                }
            }
            setOnClickListener {
                ActionClickListener(fragment, item, 1).onClick(it)
            }
            // The long-click listener is set or cleared on every bind because a recycled view may
            // still hold the listener from an earlier channel row; isLongClickable is kept in step
            // with it.
            setOnLongClickListener(
                if (channel != null) {
                    // browseHost must be a MainTvPlayerActivity, or the cast throws when the long
                    // click happens.
                    View.OnLongClickListener {
                        (fragment.browseHost as MainTvPlayerActivity).showChannelMenu(channel)
                        true
                    }
                } else {
                    null
                },
            )
            isLongClickable = channel != null
            // Other keys go to KeyListener. Repeated OK key-downs from holding the key are consumed
            // without opening options again. Rows without a channel return false.
            setOnKeyListener { view, keyCode, event ->
                when {
                    event.action != KeyEvent.ACTION_DOWN || !event.isOkKey() -> KeyListener(holder, fragment, channel).onKey(view, keyCode, event)
                    event.repeatCount > 0 -> true
                    channel != null -> {
                        (fragment.browseHost as MainTvPlayerActivity).showChannelMenu(channel)
                        true
                    }
                    else -> false
                }
            }
        }
    }

    /**
     * Being private, the constant is unreachable from outside, so a kind of 0 is what selects
     * group rows.
     */
    private companion object {
        /**
         * The keys that click the focused view: DPAD_CENTER, ENTER and NUMPAD_ENTER.
         */
        fun KeyEvent.isOkKey(): Boolean =
            keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER

        const val TYPE_GROUP = 0
    }
}
