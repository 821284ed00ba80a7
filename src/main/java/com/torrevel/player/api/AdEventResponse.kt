/*
 * Holds the reply to an ad event; every field is nullable with a null default, so any of them may
 * be absent.
 */
package com.torrevel.player.api

import com.google.gson.annotations.SerializedName

data class AdEventResponse(
    @SerializedName("status") val status: String? = null,
    @SerializedName("coupon_deep_link") val couponDeepLink: String? = null,
    @SerializedName("coupon_text") val couponText: String? = null,
    @SerializedName("message") val message: String? = null
)
