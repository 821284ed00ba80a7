/*
 * Runs the manager's resolveAds call as a standalone suspendable step.
 */
package com.torrevel.player

class DelayedManagerCall(private val manager: DualPlayerManager) {
    suspend fun run() {
        manager.resolveAds()
    }
}
