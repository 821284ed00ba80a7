package app.channels;

import androidx.recyclerview.widget.RecyclerView;

import com.torrevel.player.ListItemMainBinding;

/**
 * The root view is the LinearLayout held in the binding's root field.
 */
public final class ChannelHolder extends RecyclerView.ViewHolder {
    public final ListItemMainBinding binding;

    public ChannelHolder(ListItemMainBinding binding) {
        super(binding.root);
        this.binding = binding;
    }
}
