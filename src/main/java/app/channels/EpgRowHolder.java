package app.channels;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import shared.RowBinding;

/**
 * Keeps the row binding so a rebind reuses the inflated views.
 */
public final class EpgRowHolder extends RecyclerView.ViewHolder {
    public final RowBinding binding;

    public EpgRowHolder(RowBinding rowBinding) {
        super((LinearLayout) rowBinding.root);
        this.binding = rowBinding;
    }
}
