/*
 * Stores JSON objects by key in insertion order and turns a stored object into a Campaign when it
 * is looked up by name.
 */
package transport

import analytics.batch.SdkIdentifiers
import model.Campaign
import model.SdkOptions
import org.json.JSONObject
import records.DataEntry
import records.DataPoint

// Only putJson and findByName carry an implementation; every other call throws.
internal class MediaSession {
    /**
     * A repeated key replaces the stored value but keeps its original place in the insertion
     * order.
     */
    private val entries = LinkedHashMap<String, JSONObject>()

    fun sizeOf(item: DataEntry): Long = throw NullPointerException()

    fun getCount(mimeType: DataEntry): Int = throw NullPointerException()

    fun setItems(items: List<DataPoint>): Unit = throw NullPointerException()

    fun indexOf(item: DataEntry): Int = throw NullPointerException()

    fun listEntries(mimeType: Int): List<DataEntry> = throw NullPointerException()

    fun getBatch(mimeType: Int): List<DataPoint> = throw NullPointerException()

    /**
     * The campaign put under this name with putJson, or null.
     */
    fun findByName(name: String): Campaign? = entries[name]?.let { Campaign(name, it) }

    fun getConfig(): SdkOptions = throw NullPointerException()

    fun getState(): SdkIdentifiers = throw NullPointerException()

    fun isReady(): Boolean = throw NullPointerException()

    /**
     * Overwrites any object already under jsonKey. After that, findByName builds a new Campaign
     * from the latest object on each call.
     */
    fun putJson(jsonKey: String, json: JSONObject) {
        entries[jsonKey] = json
    }
}
