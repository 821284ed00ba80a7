/*
 * Click listener that hands a guide row's programme to the adapter's callbacks. Variant 0 calls
 * onPlay, and every other variant calls onInfo.
 */
package app.channels;

import android.view.View;

import epg.EpgProgram;

public final class RowClickListener implements View.OnClickListener {
    public final int variant;
    public final EpgAdapter adapter;
    public final EpgProgram item;

    public RowClickListener(EpgAdapter adapter, EpgProgram item, int variant) {
        this.variant = variant;
        this.adapter = adapter;
        this.item = item;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // EpgAdapter uses 0 for the row text and 1 for the catch-up button.
        switch (this.variant) {
            case 0:
                this.adapter.onPlay.invoke(this.item);
                return;
            default:
                this.adapter.onInfo.invoke(this.item);
                return;
        }
    }
}
