/*
 * Inflates the programme dialog layout and holds its views. inflate is the only way to build one,
 * and the constructor fills every field through require, so a binding that was built has all eight
 * views and none of them is null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.torrevel.player.R;

/**
 * Binding of the programme dialog (layout dialog_program_info). A missing view fails the same way
 * a generated binding does.
 */
public final class DialogBinding {
    public final View root;
    public final TextView title;
    public final View closeButton;
    public final ProgressBar progress;
    public final ScrollView scrollView;
    public final TextView timeText;
    public final TextView nameText;
    public final TextView descriptionText;
    public final Button actionButton;

    private DialogBinding(View root) {
        this.root = root;
        this.title = require(root, R.id.title);
        // Typed as plain View, so the layout may use any kind of view for the close control.
        this.closeButton = require(root, R.id.close_button);
        this.progress = require(root, R.id.progress);
        this.scrollView = require(root, R.id.scroll_view);
        this.timeText = require(root, R.id.time_text);
        this.nameText = require(root, R.id.name_text);
        this.descriptionText = require(root, R.id.description_text);
        // TaskRunnable kind 18 focuses this button when the description fits without scrolling.
        this.actionButton = require(root, R.id.action_button);
    }

    // The dialog sets the root as its content view, so it is inflated without a parent.
    public static DialogBinding inflate(LayoutInflater inflater) {
        return new DialogBinding(inflater.inflate(R.layout.dialog_program_info, null, false));
    }

    private static <T extends View> T require(View root, int id) {
        // The search starts below root, so an id that appears only on root itself is not found.
        T view = ViewBindings.findChildViewById(root, id);
        if (view == null) {
            // getResourceName gives the id's full package:type/entry name, which makes the failure
            // name the layout entry.
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }
        return view;
    }
}
