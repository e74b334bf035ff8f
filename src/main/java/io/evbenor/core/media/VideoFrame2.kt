/*
 * Holds one video frame as raw pixel bytes and converts it to and from Android bitmaps. Width and
 * height live in the companion and are shared by every instance, so setWidth and setHeight must
 * match the byte layout before toBitmap runs.
 */
package io.evbenor.core.media

import android.graphics.Bitmap
import java.nio.ByteBuffer

class VideoFrame2 internal constructor(private val bytes: ByteArray) {

    fun toBitmap(): Bitmap {
        // With the 1280x720 defaults, ARGB_8888 needs 1280*720*4 = 3,686,400 bytes from the array.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        bitmap.copyPixelsFromBuffer(toByteBuffer())

        return bitmap
    }

    fun toByteBuffer(): ByteBuffer {
        return ByteBuffer.wrap(bytes)
    }

    companion object {
        private var height = 720
        private var width = 1280

        fun setHeight(height: Int) {
            this.height = height
        }

        fun setWidth(width: Int) {
            this.width = width
        }

        fun fromBitmap(bitmap: Bitmap): VideoFrame2 {

            val buffer: ByteBuffer = ByteBuffer.allocate(bitmap.byteCount)
            bitmap.copyPixelsToBuffer(buffer)

            return fromByteBuffer(buffer)
        }

        fun fromByteBuffer(byteBuffer: ByteBuffer): VideoFrame2 {

            // array() returns the buffer's backing array itself, so the frame shares those bytes.
            return VideoFrame2(byteBuffer.array())
        }
    }
}
