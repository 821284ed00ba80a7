/*
 * Customises WebChromeClient for a WebViewSession. The default video poster is a 1×1 ARGB bitmap,
 * and window-creation requests always return false.
 */
package com.torrevel.player;

import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import kotlin.jvm.internal.Intrinsics;

public final class PosterChromeClient extends WebChromeClient {
    public final WebViewSession host;

    public PosterChromeClient(WebViewSession host) {
        this.host = host;
    }

    @Override
    public final Bitmap getDefaultVideoPoster() {
        // A new 1×1 bitmap is created on every call; nothing is cached.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
        return bitmap;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Pop-up windows are never opened
        if (isUserGesture) {
            // A request made by a user gesture only asks the host to proceed if its page has
            // loaded. Returning false tells WebView that no window was created.
            host.proceedIfLoaded();
        }
        return false;
    }
}
