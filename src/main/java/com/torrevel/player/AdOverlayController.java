package com.torrevel.player;

import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.torrevel.QrCodeRenderer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.torrevel.player.api.AdCreative;
import com.torrevel.player.api.AdMode;
import com.torrevel.player.api.AdPodResponse;
import com.torrevel.player.api.AdSettings;
import com.torrevel.player.api.TvApi;

import databinding.ActivityBinding;
import databinding.AdOverlayBinding;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import tasks.TaskRunnable;

/**
 * Banner and ticker ads over the live player (log tag "AdScreenLayout"). Every mid-roll interval it
 * asks request-ad-pod for a BANNER pod, loads the first banner's images and then shows it in the
 * creative's mode; OK on the banner reports REMOTE_OK_CLICK and shows the coupon as a QR code.
 * All methods run on the main thread.
 */
public final class AdOverlayController {
    public final UpdateInstaller callback;
    public final FrameLayout videoFrame;
    public final TvApi api;
    public final NetworkHelper network;
    public final AdOverlayBinding binding;
    // Main-thread scope of the overlay's requests
    public final CoroutineScope scope = CoroutineScopeKt.MainScope();
    // Paused while the account is ad-free (scheduleMidRoll)
    public final PauseState pauseState = new PauseState();
    // Replaced by the bootstrap's ad_settings; defaults until then
    public AdSettings settings = new AdSettings();
    public AdCreative currentCreative;
    public int pendingImageLoads;
    public boolean impressionSent;
    // elapsedRealtime when the current creative became visible
    public long shownAtMs;
    // The ticker's translation animator (MarqueeRunnable)
    public ValueAnimator marqueeAnimator;
    private final AdTask impressionTask = new AdTask(this, 0);
    private final AdTask hideTask = new AdTask(this, 1);
    private final AdTask countdownTask = new AdTask(this, 2);
    private final Runnable midRollTask = this::onMidRoll;

    public static final class PauseState {
        public boolean paused;

        public boolean isPaused() {
            return this.paused;
        }
    }

    /**
     * Binds the player screen's adOverlay; the squeeze modes resize its videoFrame inside the
     * screen's root FrameLayout. Call after the activity's binding is set.
     */
    public AdOverlayController(MainTvPlayerActivity activity) {
        ActivityBinding screen = activity.getBinding();
        TvApp app = activity.getAppComponent();
        this.callback = new UpdateInstaller(activity);
        this.videoFrame = screen.videoFrame;
        this.api = app.getApi();
        this.network = app.getNetworkHelper();
        this.binding = AdOverlayBinding.bind(screen.adOverlay);
        // Nothing shows until a banner has loaded
        this.binding.root.setVisibility(View.GONE);
        // A click on any part of a banner counts as OK (touch devices)
        this.binding.adImage.setOnClickListener(new ClickHandler(this, 0));
        this.binding.adImage2.setOnClickListener(new ClickHandler(this, 1));
        this.binding.adText.setOnClickListener(new ClickHandler(this, 2));
        this.binding.tickerText.setOnClickListener(new ClickHandler(this, 3));
    }

    public final int getContainerWidth() {
        return ((View) this.videoFrame.getParent()).getWidth();
    }

    public final int getContainerHeight() {
        return ((View) this.videoFrame.getParent()).getHeight();
    }

    /**
     * Requests the next banner after mid_roll_interval_sec (900 s waits 15 minutes). The pause
     * follows the saved ad_free_active flag, which the bootstrap and the heartbeat write before they
     * call here or pauseAds/resumeAds.
     */
    public final void scheduleMidRoll() {
        View root = this.binding.root;
        root.removeCallbacks(this.midRollTask);
        this.pauseState.paused = this.callback.activity.getAppComponent().getPlayerPrefs().isAdFreeActive();
        if (!this.pauseState.paused) {
            root.postDelayed(this.midRollTask, this.settings.getMidRollIntervalSec() * 1000L);
        }
    }

    private void onMidRoll() {
        DualPlayerManager manager = this.callback.activity.playerManager;
        // No banner over a video ad break or over a banner still on screen: try again next interval
        if (this.currentCreative != null || (manager != null && manager.adActive)) {
            scheduleMidRoll();
            return;
        }
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> fetchAndShowAd(this, continuation));
    }

    /** Restarts the interval; nothing is scheduled while ad-free. */
    public final void resumeAds() {
        scheduleMidRoll();
    }

    /** Takes the banner on screen away and restarts the interval (none while ad-free). */
    public final void pauseAds() {
        hideAll();
        scheduleMidRoll();
    }

    /**
     * Requests a BANNER pod, starts loading the first banner creative of it and schedules the next
     * mid-roll. PlayerContinuation resumes it after the request.
     */
    public static Object fetchAndShowAd(AdOverlayController ctrl, Continuation continuation) {
        PlayerContinuation cont;
        if (continuation instanceof PlayerContinuation && (((PlayerContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            cont = (PlayerContinuation) continuation;
            cont.label -= Integer.MIN_VALUE;
        } else {
            cont = new PlayerContinuation(ctrl, (ContinuationImpl) continuation);
        }
        Object result = cont.result;
        switch (cont.label) {
            case 0: {
                ResultKt.throwOnFailure(result);
                String token = ctrl.callback.activity.getAppComponent().getPlayerPrefs().getSessionToken();
                // Not paired: nothing to request
                if (token == null) {
                    return Unit.INSTANCE;
                }
                cont.label = 1;
                result = RequestAdPodContinuationKt.requestAdPod(ctrl, token, cont);
                if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return result;
                }
                break;
            }
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        AdPodResponse pod = (AdPodResponse) result;
        // Gson leaves ads null when the reply has "ads": null
        if (pod != null && pod.getAds() != null && !ctrl.pauseState.paused && ctrl.currentCreative == null) {
            // VAST entries belong to video breaks; the first direct creative is the banner
            for (AdCreative creative : pod.getAds()) {
                if (!creative.isVast()) {
                    ctrl.loadCreative(creative);
                    break;
                }
            }
        }
        ctrl.scheduleMidRoll();
        return Unit.INSTANCE;
    }

    // Loads the creative's images; the last AdImageTarget to finish posts showCreative.
    private void loadCreative(AdCreative creative) {
        hideAll();
        this.currentCreative = creative;
        this.impressionSent = false;
        String primary = creative.getMediaUrlPrimary();
        // Only the L-bar shows a second image
        String secondary = AdMode.MODE_3_L_BAR_DOUBLE.equals(creative.getMode()) ? creative.getMediaUrlSecondary() : null;
        this.pendingImageLoads = (primary != null ? 1 : 0) + (secondary != null ? 1 : 0);
        // An image that never loads must not keep the creative forever: hide it after its display
        // time plus 10 s; showCreative restarts this timer.
        this.binding.root.postDelayed(this.hideTask, creative.getDisplaySeconds() * 1000L + 10000);
        if (this.pendingImageLoads == 0) {
            this.binding.root.postOnAnimation(new TaskRunnable(8, this, creative));
            return;
        }
        // The image views are laid out, so Glide can size them, but not drawn
        this.binding.root.setVisibility(View.INVISIBLE);
        this.binding.adImage.setVisibility(primary != null ? View.VISIBLE : View.GONE);
        this.binding.adImage2.setVisibility(secondary != null ? View.VISIBLE : View.GONE);
        if (primary != null) {
            loadImage(this.binding.adImage, primary, creative);
        }
        if (secondary != null) {
            loadImage(this.binding.adImage2, secondary, creative);
        }
    }

    private void loadImage(ImageView view, String url, AdCreative creative) {
        RequestManager glide = Glide.with(view);
        // Glide would restart an equal request still on the view for its old target, so the same
        // banner twice would never reach the new one: the old request goes first.
        glide.clear(view);
        glide.load(url).into(new AdImageTarget(view, this, creative));
    }

    /** Shows the loaded creative in its mode and starts its impression, countdown and hide timers. */
    public final void showCreative(AdCreative creative) {
        if (creative != this.currentCreative || this.pauseState.paused) {
            return;
        }
        AdOverlayBinding b = this.binding;
        String mode = creative.getMode();
        String title = creative.getTitle();
        int width = getContainerWidth();
        int height = getContainerHeight();
        b.adImage.setVisibility(creative.getMediaUrlPrimary() != null ? View.VISIBLE : View.GONE);
        b.adImage2.setVisibility(View.GONE);
        b.adText.setVisibility(View.GONE);
        b.tickerText.setVisibility(View.GONE);
        FrameLayout.LayoutParams image = (FrameLayout.LayoutParams) b.adImage.getLayoutParams();
        image.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        image.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        // 8388693 == Gravity.BOTTOM | Gravity.END
        image.gravity = 8388693;
        if (AdMode.MODE_2_RIGHT_SQUEEZE.equals(mode) || AdMode.MODE_3_L_BAR_DOUBLE.equals(mode)) {
            // The video shrinks to three quarters toward the top left; the banner fills the right
            // strip (1920 px wide: video 1440, banner 480), the L-bar also the bottom strip.
            boolean lBar = AdMode.MODE_3_L_BAR_DOUBLE.equals(mode);
            int videoWidth = width * 3 / 4;
            int videoHeight = lBar ? height * 3 / 4 : height;
            resizeVideo(videoWidth, videoHeight);
            image.width = width - videoWidth;
            image.height = videoHeight;
            // 8388661 == Gravity.TOP | Gravity.END
            image.gravity = 8388661;
            if (lBar && creative.getMediaUrlSecondary() != null) {
                b.adImage2.getLayoutParams().height = height - videoHeight;
                b.adImage2.setVisibility(View.VISIBLE);
            }
        } else if (AdMode.MODE_4_LOWER_THIRD.equals(mode)) {
            // Image at the bottom left; title, call to action and discount badge along the bottom,
            // e.g. "Pizza  OK: coupon  -10%"
            // 8388691 == Gravity.BOTTOM | Gravity.START
            image.gravity = 8388691;
            StringBuilder text = new StringBuilder();
            for (String part : new String[] {title, creative.getCtaText(), creative.getDiscountBadgeText()}) {
                if (part != null) {
                    text.append(text.length() > 0 ? "  " : "").append(part);
                }
            }
            b.adText.setText(text);
            b.adText.setVisibility(View.VISIBLE);
        } else if (AdMode.MODE_5_TICKER_CRAWLER.equals(mode)) {
            String ticker = creative.getTickerText();
            String text = ticker != null ? ticker : title != null ? title : "";
            b.tickerText.setText(text);
            // As wide as the whole text, even wider than the screen, so the crawl shows all of it
            b.tickerText.getLayoutParams().width = (int) b.tickerText.getPaint().measureText(text) + b.tickerText.getPaddingLeft() + b.tickerText.getPaddingRight();
            b.tickerText.setVisibility(View.VISIBLE);
            // The crawl lasts the whole display time, measured after the next layout
            b.root.post(new MarqueeRunnable(b.root, b.tickerText, this, creative.getDisplaySeconds() * 1000L));
        }
        b.adImage.setLayoutParams(image);
        // The countdown shows the display seconds until the impression has counted
        b.countdownView.setText(String.valueOf(creative.getDisplaySeconds()));
        b.countdownView.setVisibility(View.VISIBLE);
        b.root.setVisibility(View.VISIBLE);
        this.shownAtMs = SystemClock.elapsedRealtime();
        long minVisibleMs = this.settings.getBannerMinVisibleMs();
        b.root.removeCallbacks(this.hideTask);
        b.root.postDelayed(this.impressionTask, minVisibleMs);
        b.root.postDelayed(this.countdownTask, minVisibleMs);
        b.root.postDelayed(this.hideTask, creative.getDisplaySeconds() * 1000L);
    }

    // Animates the video frame to the target size; reaching the container size it returns to
    // MATCH_PARENT (LayoutResetListener).
    private void resizeVideo(int targetWidth, int targetHeight) {
        FrameLayout frame = this.videoFrame;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getLayoutParams();
        int startWidth = frame.getWidth();
        int startHeight = frame.getHeight();
        if (startWidth == targetWidth && startHeight == targetHeight) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // 400 ms squeeze
        animator.setDuration(400);
        animator.addUpdateListener(new AnimatedLayoutUpdater(params, startWidth, targetWidth, startHeight, targetHeight, frame));
        animator.addListener(new LayoutResetListener(targetWidth, this, targetHeight, params, frame));
        animator.start();
    }

    /** Removes the banner and its timers and gives the video its full size back. */
    public final void hideAll() {
        AdOverlayBinding b = this.binding;
        b.root.removeCallbacks(this.impressionTask);
        b.root.removeCallbacks(this.hideTask);
        b.root.removeCallbacks(this.countdownTask);
        this.currentCreative = null;
        this.pendingImageLoads = 0;
        if (this.marqueeAnimator != null) {
            this.marqueeAnimator.cancel();
            this.marqueeAnimator = null;
        }
        b.root.setVisibility(View.GONE);
        b.qrImage.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.videoFrame.getLayoutParams();
        if (params.width != FrameLayout.LayoutParams.MATCH_PARENT || params.height != FrameLayout.LayoutParams.MATCH_PARENT) {
            resizeVideo(getContainerWidth(), getContainerHeight());
        }
    }

    /**
     * OK (DPAD center 23, ENTER 66, numpad ENTER 160) on a shown banner reports REMOTE_OK_CLICK and
     * shows the coupon the server answers with as a QR code. Returns whether the key was used.
     */
    public final boolean handleKeyEvent(int keyCode) {
        AdCreative creative = this.currentCreative;
        if ((keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER) || creative == null || this.binding.root.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The coupon is already on screen: the click was reported once
        if (this.binding.qrImage.getVisibility() == View.VISIBLE) {
            return true;
        }
        long visibleMs = SystemClock.elapsedRealtime() - this.shownAtMs;
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> AdOverlayEventsKt.okClick(this, creative, visibleMs, continuation));
        return true;
    }

    /**
     * Shows a coupon (link or text) as a QR code (quiet zone of one module, flag 16) for
     * coupon_qr_seconds: from okClick for a banner, from DualPlayerManager for a video ad. It shows
     * alone when no banner is on screen, and not over another creative's banner.
     */
    public final void showCoupon(AdCreative creative, String text) {
        AdOverlayBinding b = this.binding;
        AdCreative current = this.currentCreative;
        if (text == null || (current != null && creative != current)) {
            return;
        }
        if (current == null) {
            b.adImage.setVisibility(View.GONE);
            b.adImage2.setVisibility(View.GONE);
            b.adText.setVisibility(View.GONE);
            b.tickerText.setVisibility(View.GONE);
            b.countdownView.setVisibility(View.GONE);
        }
        b.qrImage.setImageBitmap(QrCodeRenderer.renderQr(b.qrImage.getLayoutParams().width, 16, text));
        b.qrImage.setVisibility(View.VISIBLE);
        b.root.setVisibility(View.VISIBLE);
        b.root.removeCallbacks(this.hideTask);
        b.root.postDelayed(this.hideTask, this.settings.getCouponQrSeconds() * 1000L);
    }
}
