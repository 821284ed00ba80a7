/*
 * Shows a programme's details in a dialog over the activity and formats programme times.
 * showProgram checks the description, inflates a DialogBinding, builds the window through
 * createDialog, then fills and shows it. The dialog stays in pendingDialog until a DismissCallback
 * clears it. EpgAdapter also uses formatSchedule for its rows, and dismissDialogs closes whichever
 * of the two tracked dialogs is open.
 */
package app.channels;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.OneShotPreDrawListener;

import com.torrevel.player.R;
import com.torrevel.player.ViewClickListener;
import com.torrevel.player.api.Channel;

import databinding.DialogBinding;
import epg.EpgProgram;
import epg.EpgData;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import tasks.TaskRunnable;

import java.text.DateFormat;
import java.util.Date;

public final class ProgramInfoDialog {
    public final Activity activity;
    public final DateFormat dateFormat;
    /**
     * Cleared by dismissDialogs and by a variant-1 DismissCallback for the same dialog.
     */
    public Dialog currentDialog;
    public final EpgData epg;
    /**
     * Holds the dialog opened by showProgram. The variant-0 DismissCallback resets it when that
     * dialog closes.
     */
    public Dialog pendingDialog;
    public final DateFormat timeFormat;

    public ProgramInfoDialog(Activity activity, EpgData epg) {
        Intrinsics.checkNotNullParameter(epg, "epg");
        this.activity = activity;
        this.epg = epg;
        // Both formats follow the device locale, and the time format also follows the 12/24-hour
        // setting, so formatSchedule output varies by device.
        this.dateFormat = android.text.format.DateFormat.getMediumDateFormat(activity);
        this.timeFormat = android.text.format.DateFormat.getTimeFormat(activity);
    }

    /**
     * Builds the dialog but does not show it. It sets a title with the channel name, content from
     * the binding, a click listener on closeButton, and a window sized to the activity.
     */
    public final Dialog createDialog(Channel channel, DialogBinding binding) {
        TextView title = binding.title;
        title.setText(this.activity.getString(R.string.program_dialog_title, channel.getName()));
        Dialog dialog = new Dialog(this.activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(binding.root);
        binding.closeButton.setOnClickListener(new ViewClickListener(dialog, 2));
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            android.app.Activity activity = this.activity;
            // Colour 0 is fully transparent, so only the layout's own background is drawn.
            window.setBackgroundDrawable(new ColorDrawable(0));
            View decorView = activity.getWindow().getDecorView();
            Intrinsics.checkNotNullExpressionValue(decorView, "getDecorView(...)");
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            // Fall back to the display size while the decor view is not laid out yet
            Integer decorWidth = decorView.getWidth() > 0 ? Integer.valueOf(decorView.getWidth()) : null;
            int width = decorWidth != null ? decorWidth.intValue() : displayMetrics.widthPixels;
            Integer decorHeight = decorView.getHeight() > 0 ? Integer.valueOf(decorView.getHeight()) : null;
            // The dialog takes 78% of the width and 84% of the height, truncated. A 1920 x 1080
            // decor view gives 1497 x 907.
            window.setLayout((int) (width * 0.78f), (int) ((decorHeight != null ? decorHeight.intValue() : displayMetrics.heightPixels) * 0.84f));
            window.setDimAmount(0.4f);
        }
        return dialog;
    }

    public final void dismissDialogs() {
        // Both fields are nulled here directly rather than left to the dismiss listeners.
        Dialog dialog = this.pendingDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        Dialog dialog2 = this.currentDialog;
        if (dialog2 != null) {
            dialog2.dismiss();
        }
        this.pendingDialog = null;
        this.currentDialog = null;
    }

    public final void showProgram(final Channel channel, EpgProgram program, final boolean fromGuide) {
        android.app.Activity activity = this.activity;
        // A null item, a null or blank description shows a toast and opens no
        // dialog.
        if (program == null || program.description == null || StringsKt.isBlank(program.description)) {
            Toast.makeText(activity, R.string.program_no_description, Toast.LENGTH_SHORT).show();
            return;
        }
        final DialogBinding binding = DialogBinding.inflate(activity.getLayoutInflater());
        View scrollView = binding.scrollView;
        final Dialog dialog = createDialog(channel, binding);
        // Stored before show, so dismissDialogs can close it while it is opening. Any older dialog
        // in this field is replaced without being dismissed.
        this.pendingDialog = dialog;
        // The progress view is hidden and the content shown at once, because all the data is
        // already in the programme.
        binding.progress.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        binding.timeText.setText(formatSchedule(program));
        binding.nameText.setText(program.title);
        binding.descriptionText.setText(program.description);
        // Only the button label changes with fromGuide. Its click listener is the same either way.
        binding.actionButton.setText(fromGuide ? R.string.program_dialog_action_from_guide : R.string.program_dialog_action_default);
        // "Close" / "Back to the guide" closes the dialog like the close button.
        binding.actionButton.setOnClickListener(new ViewClickListener(dialog, 2));
        // The custom key handling (paging and closing on DPAD_DOWN) is added only when fromGuide is false.
        if (!fromGuide) {
            Ref.BooleanRef keyState = new Ref.BooleanRef();
            dialog.setOnKeyListener(new BackKeyListener(keyState, dialog, binding));
        }
        // Variant 0 clears pendingDialog only if it still holds this dialog, so a newer dialog
        // keeps its slot.
        dialog.setOnDismissListener(new DismissCallback(this, dialog, 0));
        dialog.show();
        // Runs the TaskRunnable once, just before the scroll view's first draw, when its layout is
        // known.
        OneShotPreDrawListener.add(scrollView, new TaskRunnable(18, scrollView, binding));
    }

    /**
     * Example output is "<medium date>   20:00 – 21:00": three spaces, then an en dash between the
     * times. Only the start date is printed, so a programme ending after midnight shows no second
     * date.
     */
    public final String formatSchedule(EpgProgram program) {
        Date start = new Date(program.start);
        Date end = new Date(program.end);
        StringBuilder sb = new StringBuilder();
        sb.append(this.dateFormat.format(start));
        sb.append("   ");
        DateFormat dateFormat = this.timeFormat;
        sb.append(dateFormat.format(start));
        sb.append(" – ");
        sb.append(dateFormat.format(end));
        return sb.toString();
    }
}
