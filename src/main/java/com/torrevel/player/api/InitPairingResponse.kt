package com.torrevel.player.api

import n1.b_2

/**
 * Every field is nullable and defaults to null, so each one, pollIntervalSec included, needs a
 * null check before use.
 */
data class InitPairingResponse(
    @field:b_2("status") val status: String? = null,
    @field:b_2("device_uid") val deviceUid: String? = null,
    @field:b_2("qr_code_deep_link") val qrCodeDeepLink: String? = null,
    @field:b_2("pairing_code") val pairingCode: String? = null,
    @field:b_2("poll_interval_sec") val pollIntervalSec: Int? = null,
    @field:b_2("session_token") val sessionToken: String? = null,
    @field:b_2("message") val message: String? = null,
)
