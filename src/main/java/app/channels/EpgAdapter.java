/*
 * RecyclerView adapter for a channel's programme guide. onCreateViewHolder inflates list_item_epg
 * and wraps its views in a RowBinding. onBindViewHolder fills the time and title from one
 * EpgProgram, formats the schedule through the ProgramInfoDialog, and wires the click and key
 * listeners. The key listeners link the two focusable parts of a row: RIGHT goes from the text to
 * the catch-up button, and LEFT comes back.
 */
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
import com.torrevel.player.R;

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
    /**
     * Supplies formatSchedule and the Activity used as the Context for strings.
     */
    public final ProgramInfoDialog controller;
    public final PinCheckCallback onInfo;
    public final PinCheckCallback onPlay;
    public final List programs;
    /**
     * Number of days back from now that catch-up is offered. Zero or less hides the button on
     * every row.
     */
    public final int catchupDays;

    public EpgAdapter(ProgramInfoDialog controller, List programs, int catchupDays, PinCheckCallback onPlay, PinCheckCallback onInfo) {
        this.controller = controller;
        this.programs = programs;
        this.catchupDays = catchupDays;
        this.onPlay = onPlay;
        this.onInfo = onInfo;
    }

    @Override
    public final int getItemCount() {
        return this.programs.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EpgRowHolder rowHolder = (EpgRowHolder) holder;
        Intrinsics.checkNotNullParameter(rowHolder, "holder");
        RowBinding binding = rowHolder.binding;
        final EpgProgram program = (EpgProgram) this.programs.get(position);
        // The time is read once per bind, so the on-air test and the catch-up test use the same
        // instant.
        long currentTimeMillis = System.currentTimeMillis();
        String schedule = this.controller.formatSchedule(program);
        Context context = this.controller.activity;
        String title = program.title;
        TextView timeText = binding.timeText;
        LinearLayout infoLayout = binding.infoLayout;
        Button actionButton = binding.actionButton;
        long start = program.start;
        long end = program.end;
        // Mark the programme that is on air now
        if (currentTimeMillis < end && start <= currentTimeMillis) {
            schedule = context.getString(R.string.epg_on_air) + " · " + schedule;
        }
        timeText.setText(schedule);
        binding.titleText.setText(title);
        StringBuilder sb = new StringBuilder();
        // The text is read back from timeText, so the spoken description includes the on-air
        // prefix.
        sb.append((Object) binding.timeText.getText());
        sb.append(", ");
        sb.append(title);
        infoLayout.setContentDescription(sb.toString());
        // Clicking the text area calls onPlay with this programme. The button's listener (variant
        // 1) calls onInfo.
        infoLayout.setOnClickListener(new RowClickListener(this, program, 0));
        int catchupDays = this.catchupDays;
        // The button only shows for finished programmes within the catch-up window
        boolean catchupShown = catchupDays > 0 && end <= currentTimeMillis && start >= currentTimeMillis - TimeUnit.DAYS.toMillis(catchupDays);
        actionButton.setVisibility(catchupShown ? View.VISIBLE : View.GONE);
        // The description is set even when the button is GONE.
        actionButton.setContentDescription(context.getString(R.string.epg_catchup_button_description, title));
        actionButton.setOnClickListener(new RowClickListener(this, program, 1));
        // RIGHT from the text moves to the button only when catchupShown is true.
        infoLayout.setOnKeyListener(new RightKeyListener(catchupShown, binding));
        actionButton.setOnKeyListener(new FocusKeyListener(binding));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_epg, parent, false);
        // missingId holds the id looked up last, so the exception names the first view that was not
        // found.
        int missingId = R.id.action_button;
        // The four children are looked up in order, and the first null stops the chain.
        Button button = (Button) ViewBindings.findChildViewById(inflate, R.id.action_button);
        if (button != null) {
            missingId = R.id.info_layout;
            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(inflate, R.id.info_layout);
            if (linearLayout != null) {
                missingId = R.id.time_text;
                TextView textView = (TextView) ViewBindings.findChildViewById(inflate, R.id.time_text);
                if (textView != null) {
                    missingId = R.id.title_text;
                    TextView textView2 = (TextView) ViewBindings.findChildViewById(inflate, R.id.title_text);
                    if (textView2 != null) {
                        // The root of list_item_epg is cast to LinearLayout, so the layout must
                        // have one at its root.
                        LinearLayout linearLayout2 = (LinearLayout) inflate;
                        RowBinding rowBinding = new RowBinding(linearLayout2, button, linearLayout, textView, textView2);
                        return new EpgRowHolder(rowBinding);
                    }
                }
            }
        }
        // Reached when any child is missing. getResourceName gives that view's full resource name
        // for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(missingId)));
    }
}
