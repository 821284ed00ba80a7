/*
 * Shows the pairing screen until the device holds a session token, then hands over to the main
 * player activity. On creation it skips straight to the player when a token is already stored.
 * Otherwise it inflates the layout, checks that each required view exists, fills in the title and
 * hint text, adds touch listeners on non-TV devices, reads the stored device id and starts a
 * pairing poll coroutine tied to the activity's lifecycle. The base context is wrapped with the
 * app locale before any of this runs, and the application object is fetched lazily on first use.
 */
package com.torrevel.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.viewbinding.ViewBindings;

import app.torrevel.PairingPrompt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import U.ActivityPairingBinding;

public final class PairingActivity extends FragmentActivity {
    public static final int RESULT_PAIRED = 0;
    public ActivityPairingBinding binding;
    public String deviceUid;
    /**
     * Resolves its value on the first getValue call and caches it; getApp casts that value, so it
     * must yield a TvApp.
     */
    public final Lazy appProvider;
    public long pollIntervalMs;
    /**
     * Starts as a PairingPrompt built from two nulls, so the field holds a value before any
     * pairing data arrives.
     */
    public PairingPrompt pairingState;

    public PairingActivity() {
        LazyInitializer lazyInitializer = new LazyInitializer(this, 1);
        this.appProvider = LazyKt.lazy(lazyInitializer);
        this.pollIntervalMs = 3000L;
        this.pairingState = new PairingPrompt(null, null);
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the locale wrapper applies to every resource lookup in the
        // activity; if the application is not a TvApp or has no network helper, the unwrapped
        // context is used.
        Context applicationContext = newBase.getApplicationContext();
        TvApp tvApp = applicationContext instanceof TvApp ? (TvApp) applicationContext : null;
        if (tvApp != null) {
            NetworkHelper networkHelper = tvApp.getNetworkHelper();
            if (networkHelper != null) {
                newBase = networkHelper.withAppLocale(newBase);
            }
        }
        super.attachBaseContext(newBase);
    }

    /**
     * Throws ClassCastException if the lazy value is not a TvApp.
     */
    public final TvApp getApp() {
        return (TvApp) this.appProvider.getValue();
    }

    /**
     * finish is called after starting the player, so pressing back does not return to the pairing
     * screen.
     */
    public final void openMainPlayer() {
        Intent intent = new Intent(this, MainTvPlayerActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep the screen on and run in immersive full screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(4102);
        // Returning here skips inflation entirely, so binding stays null and the poll never starts
        // for a device that is already paired.
        if (getApp().getPlayerPrefs().hasSessionToken()) {
            openMainPlayer();
            return;
        }
        // Inflated with no parent; setContentView attaches it further down.
        View view = getLayoutInflater().inflate(R.layout.activity_pairing, null, false);
        // missingId tracks the view being checked, so the exception at the end names the first
        // required view that is absent; each nested check sets it before its lookup. The hint and
        // status views are only checked for presence and are not passed to the binding.
        int missingId = R.id.btn_open_player;
        Button button = (Button) ViewBindings.findChildViewById(view, R.id.btn_open_player);
        if (button != null) {
            missingId = R.id.dhub_subtext;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.dhub_subtext);
            if (textView != null) {
                missingId = R.id.hint;
                if (ViewBindings.findChildViewById(view, R.id.hint) != null) {
                    missingId = R.id.pairing_url;
                    TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.pairing_url);
                    if (textView2 != null) {
                        missingId = R.id.status;
                        if (ViewBindings.findChildViewById(view, R.id.status) != null) {
                            missingId = R.id.tvQrImage;
                            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.tvQrImage);
                            if (imageView != null) {
                                // The root is cast to ScrollView, so the layout's root element
                                // must be one.
                                this.binding = new ActivityPairingBinding((ScrollView) view, button, textView, textView2, imageView);
                                setContentView(view);
                                this.binding.codeText.setText(getString(R.string.dhub_title));
                                this.binding.statusText.setText(getString(R.string.pair_hint));
                                // Touch controls are only shown when not running on a TV
                                if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) != Configuration.UI_MODE_TYPE_TELEVISION) {
                                    this.binding.actionButton.setVisibility(View.VISIBLE);
                                    this.binding.actionButton.setOnClickListener(new PairingClickListener(this, 0));
                                    PairingClickListener pairingClickListener = new PairingClickListener(this, 1);
                                    this.binding.codeText.setOnClickListener(pairingClickListener);
                                }
                                // May be null when no device_uid has been stored.
                                this.deviceUid = getApp().getPlayerPrefs().preferences.getString("device_uid", null);
                                // The coroutine is launched in the lifecycle scope, so it is
                                // cancelled when the activity is destroyed; it receives this
                                // activity as its target.
                                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> PairingPollCoroutineKt.pollPairing(scope, this, continuation));
                                return;
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one lookup above returned null; using the resource name makes the
        // crash point at the layout ID.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
