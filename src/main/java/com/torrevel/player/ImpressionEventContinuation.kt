package com.torrevel.player

import android.util.Log
import com.torrevel.player.api.AdCreative

suspend fun impressionEvent(adManager: AdOverlayController, contentContainer: AdCreative, name: Long) {
    val postAdEvent = adManager.postAdEvent(contentContainer, "IMPRESSION", name, null)
    // A null response is logged with a null status instead of failing.
    val status = postAdEvent?.status
    Log.i("AdScreenLayout", "IMPRESSION: ad_id=" + contentContainer.adId + ", \u043f\u043e\u043a\u0430\u0437 " + name + " \u043c\u0441, \u043e\u0442\u0432\u0435\u0442=" + status)
}
