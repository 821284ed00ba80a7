/*
 * Dismiss listener that clears the owner's reference to the dialog that just closed. The variant
 * picks the owner type and the field: 0 clears ProgramInfoDialog.pendingDialog, 1 clears its
 * currentDialog, and any other value clears MainTvPlayerActivity.alertDialog. The owner must match
 * the variant, or the cast fails.
 */
package app.channels;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.torrevel.player.MainTvPlayerActivity;

public final class DismissCallback implements DialogInterface.OnDismissListener {
    /**
     * Selects the branch taken in onDismiss.
     */
    public final int variant;
    public final Object owner;
    public final Dialog target;

    public DismissCallback(Object owner, Dialog target, int variant) {
        this.variant = variant;
        this.owner = owner;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.variant) {
            case 0:
                ProgramInfoDialog programInfoDialog = (ProgramInfoDialog) this.owner;
                Dialog dialog = this.target;
                // This is an identity check. If the field already holds a newer dialog, closing
                // this older one leaves that field alone.
                if (programInfoDialog.pendingDialog == dialog) {
                    programInfoDialog.pendingDialog = null;
                    break;
                }
                break;
            case 1:
                ProgramInfoDialog programInfoDialog2 = (ProgramInfoDialog) this.owner;
                Dialog dialog2 = this.target;
                if (programInfoDialog2.currentDialog == dialog2) {
                    programInfoDialog2.currentDialog = null;
                    break;
                }
                break;
            default:
                // For this branch, target must also be an AlertDialog, or the cast below fails.
                MainTvPlayerActivity mainTvPlayerActivity = (MainTvPlayerActivity) this.owner;
                AlertDialog alertDialog = (AlertDialog) this.target;
                if (mainTvPlayerActivity.alertDialog == alertDialog) {
                    mainTvPlayerActivity.alertDialog = null;
                    break;
                }
                break;
        }
    }
}
