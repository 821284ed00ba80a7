package com.torrevel.player.api

import n1.b_2

/**
 * Only macAddress and deviceUid may be null. deviceUid defaults to null, so callers may omit it;
 * every other field must be supplied.
 */
data class InitPairingRequest(
    @field:b_2("mac_address") val macAddress: String?,
    @field:b_2("android_id") val androidId: String,
    @field:b_2("manufacturer") val manufacturer: String,
    @field:b_2("model") val model: String,
    @field:b_2("screen_resolution") val screenResolution: String,
    @field:b_2("screen_class") val screenClass: String,
    @field:b_2("timezone") val timezone: String,
    @field:b_2("os_version") val osVersion: String,
    @field:b_2("app_version") val appVersion: String,
    @field:b_2("media_apps") val mediaApps: List<String>,
    @field:b_2("device_uid") val deviceUid: String? = null,
)
