package com.torrevel.player.api

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable; a null adFreeActive leaves the stored flag unchanged.
 */
data class HeartbeatResponse(
    @SerializedName("status") val status: String? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("ad_free_active") val adFreeActive: Boolean? = null,
) {
    /** The session is used from several IP addresses; [message] says so to the viewer. */
    val isMultiIpViolation: Boolean
        get() = status.equals(ApiStatus.BLOCKED_MULTI_IP_VIOLATION, ignoreCase = true)
}
