package app.appcompat;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import app.appset.MultiTypeHolder;

/**
 * Kind 2: when the action mode bar has faded out, hides and clears it, closes its popup and lets
 * the layout take the space back. outer is the MultiTypeHolder whose extra is the delegate.
 */
public final class ActionModeCleanup extends ViewPropertyAnimatorListenerAdapter {
    public final Object outer;
    public final int kind;

    public ActionModeCleanup(Object outer, int kind) {
        this.outer = outer;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(View view) {
        ActionModeDelegate delegate = (ActionModeDelegate) ((MultiTypeHolder) outer).extra;
        delegate.actionModeBar.setVisibility(View.GONE);
        if (delegate.actionModeView != null) {
            delegate.actionModeView.dismiss();
        } else if (delegate.actionModeBar.getParent() instanceof View) {
            ViewCompat.requestApplyInsets((View) delegate.actionModeBar.getParent());
        }
        delegate.actionModeBar.killMode();
        delegate.fadeAnimation.setListener(null);
        delegate.fadeAnimation = null;
        ViewCompat.requestApplyInsets(delegate.actionModeContainer);
    }
}
