package app.channels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.torrevel.player.PinCheckCallback;

import epg.EpgProgram;
import kotlin.jvm.internal.Intrinsics;
import shared.RowBinding;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Rows show programmes from programs, which must hold EpgProgram objects. catchupDays sets how
 * far back the action button is offered.
 */
public final class EpgAdapter extends RecyclerView.Adapter {
    public final ProgramInfoDialog controller;
    public final PinCheckCallback onInfo;
    public final PinCheckCallback onPlay;
    public final List programs;
    public final int catchupDays;

    public EpgAdapter(ProgramInfoDialog programInfoDialog, List list, int i2, PinCheckCallback onPlay, PinCheckCallback onInfo) {
        this.controller = programInfoDialog;
        this.programs = list;
        this.catchupDays = i2;
        this.onPlay = onPlay;
        this.onInfo = onInfo;
    }

    @Override
    public final int getItemCount() {
        return this.programs.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EpgRowHolder holder2 = (EpgRowHolder) holder;
        Intrinsics.checkNotNullParameter(holder2, "holder");
        RowBinding binding = holder2.binding;
        final EpgProgram channelItem = (EpgProgram) this.programs.get(position);
        // The clock is read once so the on-air mark and the catch-up check use the same instant.
        long currentTimeMillis = System.currentTimeMillis();
        String schedule = this.controller.formatSchedule(channelItem);
        Context context = this.controller.activity;
        String title = channelItem.title;
        TextView timeText = (TextView) binding.timeText;
        LinearLayout infoLayout = (LinearLayout) binding.infoLayout;
        Button actionButton = (Button) binding.actionButton;
        long j2 = channelItem.start;
        long j3 = channelItem.end;
        // Mark the programme that is on air now
        if (currentTimeMillis < j3 && j2 <= currentTimeMillis) {
            // The check is start-inclusive and end-exclusive, so a programme ending exactly now is
            // no longer marked.
            schedule = context.getString(2131886156) + " · " + schedule;
        }
        timeText.setText(schedule);
        ((TextView) binding.titleText).setText(title);
        StringBuilder sb = new StringBuilder();
        // The label is read back from timeText so the spoken description includes any on-air
        // prefix.
        sb.append((Object) ((TextView) binding.timeText).getText());
        sb.append(", ");
        sb.append(title);
        infoLayout.setContentDescription(sb.toString());
        infoLayout.setOnClickListener(new RowClickListener(this, channelItem, 0));
        int i2 = this.catchupDays;
        // The button only shows for finished programmes within the catch-up window
        boolean z2 = i2 > 0 && j3 <= currentTimeMillis && j2 >= currentTimeMillis - TimeUnit.DAYS.toMillis(i2);
        // Example: with catchupDays 3 and now at noon on day 10, the button shows for ended
        // programmes that started at or after noon on day 7. Zero or negative days hide it
        // everywhere.
        actionButton.setVisibility(z2 ? 0 : 8);
        actionButton.setContentDescription(context.getString(2131886221, title));
        actionButton.setOnClickListener(new RowClickListener(this, channelItem, 1));
        // The same visibility flag gates the right-key jump, so focus never moves to a hidden
        // button.
        infoLayout.setOnKeyListener(new RightKeyListener(z2, binding));
        actionButton.setOnKeyListener(new FocusKeyListener(binding));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View inflate = LayoutInflater.from(parent.getContext()).inflate(2131624091, parent, false);
        // i2 holds the id looked up last, so the exception names the first view that was not
        // found.
        int i2 = 2131427426;
        Button button = (Button) ViewBindings.findChildViewById(inflate, 2131427426);
        if (button != null) {
            i2 = 2131427537;
            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(inflate, 2131427537);
            if (linearLayout != null) {
                i2 = 2131427967;
                TextView textView = (TextView) ViewBindings.findChildViewById(inflate, 2131427967);
                if (textView != null) {
                    i2 = 2131427968;
                    TextView textView2 = (TextView) ViewBindings.findChildViewById(inflate, 2131427968);
                    if (textView2 != null) {
                        LinearLayout linearLayout2 = (LinearLayout) inflate;
                        RowBinding rowBinding = new RowBinding(linearLayout2, button, linearLayout, textView, textView2);
                        return new EpgRowHolder(rowBinding);
                    }
                }
            }
        }
        // Fails fast if the row layout lacks any of the four required views.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i2)));
    }
}
