/*
 * Gson-mapped JSON body holding device, display, locale and version details plus a list of media
 * app names, each under its annotated snake_case key.
 */
package com.torrevel.player.api

import com.google.gson.annotations.SerializedName

/**
 * Only macAddress and deviceUid may be null, and deviceUid stays null unless the caller supplies
 * it.
 */
data class InitPairingRequest(
    @field:SerializedName("mac_address") val macAddress: String?,
    @field:SerializedName("android_id") val androidId: String,
    @field:SerializedName("manufacturer") val manufacturer: String,
    @field:SerializedName("model") val model: String,
    @field:SerializedName("screen_resolution") val screenResolution: String,
    @field:SerializedName("screen_class") val screenClass: String,
    @field:SerializedName("timezone") val timezone: String,
    @field:SerializedName("os_version") val osVersion: String,
    @field:SerializedName("app_version") val appVersion: String,
    @field:SerializedName("media_apps") val mediaApps: List<String>,
    @field:SerializedName("device_uid") val deviceUid: String? = null,
)
