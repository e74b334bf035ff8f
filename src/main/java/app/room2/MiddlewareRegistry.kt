package app.room2

import io.evbenor.core.media.VideoFrame2

fun interface VideoFrameMiddleware {
    fun process(frame: VideoFrame2): VideoFrame2?
}

/** The frame middlewares that local video passes through, in the order they were added. */
object MiddlewareRegistry {
    private val middlewares = java.util.concurrent.CopyOnWriteArrayList<VideoFrameMiddleware>()

    fun getMiddlewares(): List<VideoFrameMiddleware> = middlewares
}
