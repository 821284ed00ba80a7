/*
 * Posts an IMPRESSION event for a creative together with its visible time, then logs the server's
 * answer.
 */
package com.torrevel.player

import android.util.Log
import com.torrevel.player.api.AdCreative

suspend fun impressionEvent(overlay: AdOverlayController, creative: AdCreative, visibleMs: Long) {
    val response = overlay.postAdEvent(creative, "IMPRESSION", visibleMs, null)
    // If no response comes back, the status is logged as null.
    val status = response?.status
    Log.i("AdScreenLayout", "IMPRESSION: ad_id=" + creative.adId + ", \u043f\u043e\u043a\u0430\u0437 " + visibleMs + " \u043c\u0441, \u043e\u0442\u0432\u0435\u0442=" + status)
}
