/*
 * ViewHolder whose root view is the TextView itself. KeyListener pairs it with category rows.
 */
package app.channels;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TextHolder extends RecyclerView.ViewHolder {
    public final TextView textView;

    public TextHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }
}
