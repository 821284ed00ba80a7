package app.channels;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.torrevel.player.AppUpdater;

/**
 * The root view is the LinearLayout held in the binding's activity field.
 */
public final class ChannelHolder extends RecyclerView.ViewHolder {
    public final AppUpdater binding;

    public ChannelHolder(AppUpdater binding) {
        super((LinearLayout) binding.activity);
        this.binding = binding;
    }
}
