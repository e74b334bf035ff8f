/*
 * Creates VideoView objects per participant id and keeps them in two maps: one for plain views and
 * one for views set up with the cached flag. While caching is on, asking again for the same id
 * returns the stored view. While it is off, every call builds a fresh view that is never stored.
 * Turning caching on or off, or calling destroyAll, destroys and forgets every stored view; each
 * destroy is posted to the main thread.
 */
package app.media2

import android.content.Context
import app.meeting.model.JoinedParticipant
import dyte.core.feat.DyteMeetingParticipant
import io.evbenor.core.VideoView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import observability.Logger

internal class AndroidVideoUtils(private val utilsProvider: UtilsProvider) : VideoUtils {
    private val videoViews: HashMap<String, VideoView> = hashMapOf()
    private val cachedVideoViews: HashMap<String, VideoView> = hashMapOf()
    /**
     * Starts on, so views are reused until disableCache is called.
     */
    private var cacheEnabled: Boolean = true

    private fun destroyVideoView(videoView: VideoView) {
        try {
            // The destroy is posted to the main thread, so callers may be on any thread.
            MainScope().launch {
                videoView.destroy()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only the plain view goes; the cached view for the same participant stays until
     * removeCachedVideoView.
     */
    override fun removeVideoView(participant: DyteMeetingParticipant) {
        videoViews[participant.id]?.let { destroyVideoView(it) }
        videoViews.remove(participant.id)
    }

    override fun getCachedVideoView(participant: JoinedParticipant): VideoView {
        // Example: with caching off, two calls for id "p1" return two different views. Neither is
        // stored, so destroyAll and the remove methods never reach them.
        return if (cacheEnabled && cachedVideoViews.contains(participant.id)) {
            cachedVideoViews.getValue(participant.id)
        } else {
            val oldVideoView = cachedVideoViews[participant.id]
            val videoView = VideoView(utilsProvider.platformUtils.activity as Context)
            // The third setup argument is true here and false in getVideoView; that is the only
            // difference in how the two kinds of view are set up.
            videoView.setup(utilsProvider.controllerContainer, participant, true, utilsProvider.videoScaleType)
            if (cacheEnabled) {
                cachedVideoViews[participant.id] = videoView
                oldVideoView?.let { destroyVideoView(it) }
            }

            videoView
        }
    }

    /**
     * Both toggles empty both maps, so every view after a mode change is built anew.
     */
    override fun enableCache() {
        Logger.logEvent("video_utils::enableCache")
        cacheEnabled = true
        this.destroyAll()
    }

    override fun removeCachedVideoView(participant: DyteMeetingParticipant) {
        cachedVideoViews[participant.id]?.let { destroyVideoView(it) }
        cachedVideoViews.remove(participant.id)
    }

    override fun disableCache() {
        Logger.logEvent("video_utils::disableCache")
        cacheEnabled = false
        this.destroyAll()
    }

    override fun destroyAll() {
        Logger.logEventAll("video_utils::destroyAll")
        videoViews.values.forEach(::destroyVideoView)
        videoViews.clear()

        cachedVideoViews.values.forEach(::destroyVideoView)
        cachedVideoViews.clear()
    }

    override fun getVideoView(participant: JoinedParticipant): VideoView {
        return if (cacheEnabled && videoViews.contains(participant.id)) {
            videoViews.getValue(participant.id)
        } else {
            val oldVideoView = videoViews[participant.id]
            val videoView = VideoView(utilsProvider.platformUtils.activity as Context)
            videoView.setup(utilsProvider.controllerContainer, participant, false, utilsProvider.videoScaleType)
            if (cacheEnabled) {
                videoViews[participant.id] = videoView
                oldVideoView?.let { destroyVideoView(it) }
            }

            videoView
        }
    }
}
