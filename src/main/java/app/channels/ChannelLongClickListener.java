/*
 * A long press on a channel row opens the host activity's channel menu for that channel. Returning
 * true consumes the press, so no ordinary click follows it.
 */
package app.channels;

import android.view.View;

import com.torrevel.player.MainTvPlayerActivity;
import com.torrevel.player.api.Channel;

public final class ChannelLongClickListener implements View.OnLongClickListener {
    public final TvBrowseFragment fragment;
    public final Channel channel;

    public ChannelLongClickListener(TvBrowseFragment fragment, Channel channel) {
        this.fragment = fragment;
        this.channel = channel;
    }

    @Override
    public final boolean onLongClick(View view) {
        ((MainTvPlayerActivity) fragment.getBrowseHost()).showChannelMenu(channel);
        return true;
    }
}
