/*
 * Turns one WebRTC frame into an upright ARGB bitmap: toBitmap reads the buffer as I420, converts
 * each pixel with the limited-range BT.601 equations into an opaque ARGB int array, releases the
 * I420 buffer, then rotates the bitmap unless the rotation is a multiple of 360.
 */
package frames

import android.graphics.Bitmap
import android.graphics.Matrix
import io.webrtc.VideoFrame

/**
 * Converts a captured frame (any buffer, read as I420) into an ARGB bitmap, turned upright by the
 * given rotation in degrees.
 */
class FrameToBitmap(private val frame: VideoFrame, private val rotation: Int, private val timestampNs: Long) {

    fun toBitmap(): Bitmap? {
        val i420 = frame.buffer.toI420()
        val width = i420.width
        val height = i420.height
        val pixels = IntArray(width * height)
        for (row in 0 until height) {
            for (col in 0 until width) {
                val y = (i420.dataY.get(row * i420.strideY + col).toInt() and 0xFF) - 16
                // One chroma sample covers a 2×2 block of luma, so row 5, col 7 reads index 2 ×
                // stride + 3 in both U and V; strides rather than width step the rows.
                val u = (i420.dataU.get((row / 2) * i420.strideU + col / 2).toInt() and 0xFF) - 128
                val v = (i420.dataV.get((row / 2) * i420.strideV + col / 2).toInt() and 0xFF) - 128
                val r = (1.164f * y + 1.596f * v).toInt().coerceIn(0, 255)
                val g = (1.164f * y - 0.392f * u - 0.813f * v).toInt().coerceIn(0, 255)
                val b = (1.164f * y + 2.017f * u).toInt().coerceIn(0, 255)
                pixels[row * width + col] = (0xFF shl 24) or (r shl 16) or (g shl 8) or b
            }
        }
        i420.release()
        val bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        // A rotation of 0 or 360 returns the bitmap as built; 90 or -90 goes through the matrix
        // and yields a height × width bitmap.
        if (rotation % 360 == 0) return bitmap
        val matrix = Matrix().apply { postRotate(rotation.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }
}
