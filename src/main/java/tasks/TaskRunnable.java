package tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;

import androidx.lifecycle.LifecycleOwnerKt;

import app.appset.MultiTypeHolder;
import app.binding.ChannelPanel;
import app.channels.ResolveStreamCoroutineKt;
import app.channels.TvBrowseFragment;

import com.torrevel.player.AdOverlayController;
import com.torrevel.player.WebViewSession;
import com.torrevel.player.api.AdCreative;
import com.torrevel.player.api.Channel;

import databinding.DialogBinding;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CoroutineStart;

/**
 * One Runnable for small jobs that are posted or scheduled, told apart by kind. first and second
 * hold what each kind works on, so a mismatched pair fails with ClassCastException.
 */
public final class TaskRunnable implements Runnable {
    // 0 (the two-object form): stop the stream resolver's WebView
    // 6: daily App Set ID expiry check (MultiTypeHolder)
    // 8: show an ad creative once its images have loaded (AdOverlayController, AdCreative)
    // 11: the WebView ad player reported the ad completed (WebViewSession)
    // 13: start the browse preview of the selected channel (TvBrowseFragment)
    // 14: preview timeout, ends the preview (CompletableDeferred)
    // 18: focus in the programme dialog once it is laid out (scroll view, DialogBinding)
    // 19: refresh the browse rows when the fragment resumes (TvBrowseFragment)
    public final int kind;
    public final Object first;
    public final Object second;

    public TaskRunnable(Object target, int kind) {
        this(kind, target, null);
    }

    public TaskRunnable(Object client, Object webView) {
        this(0, client, webView);
    }

    public TaskRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 6: {
                Context context = (Context) ((MultiTypeHolder) this.first).data;
                // Mode 0 is MODE_PRIVATE. -1 means the ID was never used, and it is kept.
                SharedPreferences preferences = context.getSharedPreferences("app_set_id_storage", 0);
                long lastUsed = preferences.getLong("app_set_id_last_used_time", -1L);
                // An ID unused for 390 days (33696000000 ms) is dropped; the next request makes a
                // new one.
                if (lastUsed != -1L && System.currentTimeMillis() > lastUsed + 33696000000L) {
                    preferences.edit().remove("app_set_id").remove("app_set_id_last_used_time").commit();
                }
                return;
            }
            case 8:
                ((AdOverlayController) this.first).showCreative((AdCreative) this.second);
                return;
            case 11:
                // Completes only after the page has loaded, and never after a failure or destroy.
                ((WebViewSession) this.first).proceedIfLoaded();
                return;
            case 13: {
                final TvBrowseFragment fragment = (TvBrowseFragment) this.first;
                final Channel channel = fragment.selectedChannel;
                final ChannelPanel panel = fragment.binding;
                // Nothing starts without a channel or views, or while a preview is already pending;
                // stopPlayback clears pendingChannel when the selection changes.
                if (channel == null || panel == null || fragment.pendingChannel != null) {
                    return;
                }
                fragment.pendingChannel = channel;
                fragment.pendingJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment.getViewLifecycleOwner()),
                        EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (scope, continuation) -> ResolveStreamCoroutineKt.resolveStreamCoroutine(fragment, channel, panel, continuation));
                return;
            }
            case 14:
                ((CompletableDeferred<Unit>) this.first).complete(Unit.INSTANCE);
                return;
            case 18: {
                View scrollView = (View) this.first;
                // A text longer than the dialog takes focus so the D-pad pages it; a text that fits
                // leaves focus on the action button.
                if (scrollView.canScrollVertically(1)) {
                    scrollView.requestFocus();
                } else {
                    ((DialogBinding) this.second).actionButton.requestFocus();
                }
                return;
            }
            case 19: {
                TvBrowseFragment fragment = (TvBrowseFragment) this.first;
                // Time has passed while paused, so programme titles and progress are redrawn.
                fragment.refreshVisibleRows();
                fragment.updateNowPlaying();
                return;
            }
            default:
                // The stream URL is found, so the resolver page stops loading.
                ((WebView) this.second).stopLoading();
                return;
        }
    }
}
