/*
 * Gson target that maps the snake_case keys of the JSON pairing reply onto properties.
 */
package com.torrevel.player.api

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so any absent key stays null and each value
 * needs checking before use.
 */
data class InitPairingResponse(
    @field:SerializedName("status") val status: String? = null,
    @field:SerializedName("device_uid") val deviceUid: String? = null,
    @field:SerializedName("qr_code_deep_link") val qrCodeDeepLink: String? = null,
    @field:SerializedName("pairing_code") val pairingCode: String? = null,
    @field:SerializedName("poll_interval_sec") val pollIntervalSec: Int? = null,
    @field:SerializedName("session_token") val sessionToken: String? = null,
    @field:SerializedName("message") val message: String? = null,
)
