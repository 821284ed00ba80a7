/*
 * Requests the bootstrap response for a session token through the activity's API component.
 */
package com.torrevel.player

import com.torrevel.player.api.BootstrapResponse

internal suspend fun bootstrapCoroutine(activity: MainTvPlayerActivity, sessionToken: String): BootstrapResponse? {
    return activity.appComponent.api.bootstrap(sessionToken)
}
