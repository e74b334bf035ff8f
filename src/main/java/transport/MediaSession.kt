package transport

import analytics.batch.SdkIdentifiers
import sdk.SdkOptions
import org.json.JSONObject
import records.DataEntry
import records.DataPoint
import sdk.SdkEntry

// No member carries an implementation; every call throws.
internal class MediaSession {
    fun sizeOf(item: DataEntry): Long = throw NullPointerException()

    fun getCount(mimeType: DataEntry): Int = throw NullPointerException()

    /**
     * Unit-returning calls throw too, so even write-only calls fail.
     */
    fun setItems(items: List<DataPoint>): Unit = throw NullPointerException()

    fun indexOf(item: DataEntry): Int = throw NullPointerException()

    fun listEntries(mimeType: Int): List<DataEntry> = throw NullPointerException()

    fun getBatch(mimeType: Int): List<DataPoint> = throw NullPointerException()

    /**
     * Despite the nullable return type, this never yields null; it throws instead.
     */
    fun findByName(name: String): SdkEntry? = throw NullPointerException()

    fun getConfig(): SdkOptions = throw NullPointerException()

    fun getState(): SdkIdentifiers = throw NullPointerException()

    /**
     * Throws rather than returning false, so a caller checking readiness gets an exception.
     */
    fun isReady(): Boolean = throw NullPointerException()

    fun putJson(jsonKey: String, json: JSONObject): Unit = throw NullPointerException()
}
