/*
 * ViewHolder that keeps one row's RowBinding. The binding's root becomes the item view.
 */
package app.channels;

import androidx.recyclerview.widget.RecyclerView;

import shared.RowBinding;

public final class EpgRowHolder extends RecyclerView.ViewHolder {
    public final RowBinding binding;

    public EpgRowHolder(RowBinding binding) {
        super(binding.root);
        this.binding = binding;
    }
}
