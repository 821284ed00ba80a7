/*
 * Runs fetchInlineVast on the Default dispatcher and returns its result; a miss writes its reason
 * into the caller's shared failure holder.
 */
package com.torrevel.player

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import vast2.VastContext

suspend fun loadInlineVast(player: DualPlayerManager, activeRequest: AdState, localFailure: Ref.ObjectRef<String>): VastContext? {
    val vastSession = withContext(Dispatchers.Default) { fetchInlineVast(player, activeRequest, localFailure) }
    return vastSession
}
