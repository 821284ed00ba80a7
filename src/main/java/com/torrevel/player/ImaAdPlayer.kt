package com.torrevel.player

import android.view.ViewGroup
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate

/**
 * A VAST whose media the app cannot pick itself goes to the IMA SDK as XML; IMA plays the ad it
 * chooses in the manager's ad player. AdEventHandler and AdErrorHandler act on the slot.
 */
class ImaAdPlayer(private val manager: DualPlayerManager, slot: AdState, xml: String) : VideoAdPlayer, Player.Listener {
    private val callbacks = ArrayList<VideoAdPlayer.VideoAdPlayerCallback>()
    private var media: AdMediaInfo? = null
    private var adsManager: AdsManager? = null
    private val loader = ImaSdkFactory.getInstance().let { sdk ->
        sdk.createAdsLoader(manager.activity, sdk.createImaSdkSettings(), ImaSdkFactory.createAdDisplayContainer(manager.container as ViewGroup, this))
    }

    init {
        manager.adPlayer.addListener(this)
        loader.addAdErrorListener(AdErrorHandler(manager, slot))
        loader.addAdsLoadedListener { event ->
            val ads = event.adsManager ?: return@addAdsLoadedListener
            adsManager = ads
            ads.addAdErrorListener(AdErrorHandler(manager, slot))
            ads.addAdEventListener(AdEventHandler(manager, slot))
            ads.addAdEventListener { if (it.type == AdEvent.AdEventType.LOADED) ads.start() }
            ads.init()
        }
        val request = ImaSdkFactory.getInstance().createAdsRequest()
        request.setAdsResponse(xml)
        request.setContentProgressProvider { VideoProgressUpdate.VIDEO_TIME_NOT_READY }
        loader.requestAds(request)
    }

    override fun loadAd(info: AdMediaInfo, pod: AdPodInfo) {
        media = info
        manager.adPlayer.setMediaItem(MediaItem.fromUri(info.url))
        manager.adPlayer.prepare()
        callbacks.forEach { it.onLoaded(info) }
    }

    override fun playAd(info: AdMediaInfo) {
        manager.adPlayer.play()
        callbacks.forEach { it.onPlay(info) }
    }

    override fun pauseAd(info: AdMediaInfo) {
        manager.adPlayer.pause()
        callbacks.forEach { it.onPause(info) }
    }

    override fun stopAd(info: AdMediaInfo) {
        manager.adPlayer.stop()
    }

    override fun release() {
        manager.adPlayer.removeListener(this)
        adsManager?.destroy()
        loader.release()
    }

    override fun addCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
        callbacks.add(callback)
    }

    override fun removeCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
        callbacks.remove(callback)
    }

    override fun getAdProgress(): VideoProgressUpdate {
        val player = manager.adPlayer
        return if (media == null || player.duration <= 0) VideoProgressUpdate.VIDEO_TIME_NOT_READY else VideoProgressUpdate(player.currentPosition, player.duration)
    }

    override fun getVolume(): Int = (manager.adPlayer.volume * 100).toInt()

    override fun onPlaybackStateChanged(state: Int) {
        val info = media ?: return
        if (state == Player.STATE_ENDED) callbacks.forEach { it.onEnded(info) }
    }

    override fun onPlayerError(error: PlaybackException) {
        val info = media ?: return
        callbacks.forEach { it.onError(info) }
    }
}
