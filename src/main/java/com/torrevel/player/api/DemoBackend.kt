package com.torrevel.player.api

/**
 * Offline answers for [TvApi] while [TvApi.demoFallbackActive] is set. Each answer is computed
 * from its request alone, so nothing is stored: a blank session token is an invalid session, the
 * catalogue is empty and no ads are served.
 */
object DemoBackend {
    private fun statusOf(sessionToken: String): String =
        if (sessionToken.isBlank()) ApiStatus.INVALID_SESSION else ApiStatus.OK

    // The first poll gets a device id and a code derived from it; a poll that brings the id back
    // is paired at once.
    fun initPairing(request: InitPairingRequest): InitPairingResponse {
        val deviceUid = request.deviceUid ?: "demo-${request.androidId}"
        return InitPairingResponse(
            status = ApiStatus.OK,
            deviceUid = deviceUid,
            pairingCode = (deviceUid.hashCode() and Int.MAX_VALUE).rem(1_000_000).toString().padStart(6, '0'),
            pollIntervalSec = 2,
            sessionToken = request.deviceUid?.let { "demo-$it" },
        )
    }

    fun bootstrap(): BootstrapResponse = BootstrapResponse(status = ApiStatus.OK, adFreeActive = true)

    fun heartbeat(request: HeartbeatRequest): HeartbeatResponse =
        HeartbeatResponse(status = statusOf(request.sessionToken), adFreeActive = true)

    fun requestAdPod(request: RequestAdPodRequest): AdPodResponse = AdPodResponse(status = statusOf(request.sessionToken))

    fun adEvent(request: AdEventRequest): AdEventResponse = AdEventResponse(status = statusOf(request.sessionToken))
}
