/*
 * Parses the active request's inline VAST through the tracker's fetch, capped at maxAdsPerTag, and
 * marks the shared failure holder when nothing is returned.
 */
package com.torrevel.player

import kotlin.jvm.internal.Ref
import vast.VastResponseCallback
import vast2.VastContext

suspend fun fetchInlineVast(player: DualPlayerManager, activeRequest: AdState, localFailure: Ref.ObjectRef<String>): VastContext? {
    return VastResponseCallback(player.tracker::fetch, 11).parseVast(activeRequest.tag.vastUrl ?: "", player.maxAdsPerTag).also { if (it == null) localFailure.element = "no playable inline" }
}
