package com.torrevel.player

import com.torrevel.player.api.AdCreative
import com.torrevel.player.api.AdEventRequest
import com.torrevel.player.api.AdEventResponse

/**
 * Reports a banner event to ad-event for the current channel (-1 without one); null when not
 * paired or when no host answered.
 */
suspend fun AdOverlayController.postAdEvent(creative: AdCreative, eventType: String, visibleMs: Long, vastClickUrl: String?): AdEventResponse? {
    val activity = callback.activity
    val token = activity.appComponent.playerPrefs.sessionToken ?: return null
    return api.adEvent(AdEventRequest(token, creative.adId, creative.impressionToken, creative.sourceType, eventType, activity.currentChannel?.channelId ?: -1, visibleMs, network.connectState, creative.networkId, vastClickUrl))
}

/**
 * OK on a banner: REMOTE_OK_CLICK, then a QR of the coupon link, else the coupon text, else the
 * creative's target URL, whichever first is not blank.
 */
suspend fun okClick(overlay: AdOverlayController, creative: AdCreative, visibleMs: Long) {
    val response = overlay.postAdEvent(creative, "REMOTE_OK_CLICK", visibleMs, null)
    overlay.showCoupon(creative, listOf(response?.couponDeepLink, response?.couponText, creative.targetActionUrl).firstOrNull { !it.isNullOrBlank() })
}
