/*
 * Turns SDP text into a CloseProducerRequest by running a JSON rule table, decoded once from
 * SdpGrammar.rules(), over each line. parse splits the text into lines and picks the rules listed
 * under each line's first letter. It builds immutable JsonObjects by reassigning the copy each
 * helper returns. Lines before the first m line collect into the session object, and each m line
 * starts a media object kept in the media array. applyFormat and applyRules pass their work back
 * through SdpLineContext and SdpMatchContext, whose target is read after their update calls.
 */
package sdp

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.put
import model.CloseProducerRequest
import app.support.appendElement
import app.support.mergeObjects
import app.support.putElement
import app.support.putInt
import app.support.putLong
import app.support.putString
import app.support.setElementAt
import unnamed.SdpGrammar

class SdpUtils {

    companion object {

        /**
         * Returns the companion itself, so callers can write parser.parse(...).
         */
        val parser get() = this

        /**
         * Decoded when the companion is first used, so a rules string that does not fit SDPWrapper
         * fails at that point, before any parse call runs.
         */
        private val wrapper = json.decodeFromString(SDPWrapper.serializer(), SdpGrammar.rules())
        /*
            v - session_line
            o - origin_line
            s - name_line
            i - description_line;
            u - uri_line;
            e - email_line;
            p - phone_line;
            c - connection_line
            b - bandwidth_line
            t - timing_line;
            r - repeat_lin
            z - timezone_line;
            a - attribute_line
         */
        private val typeLetters = listOf("v", "o", "s", "i", "u", "e", "p", "c", "b", "t", "r", "z", "a")
        private val prefixLetters = listOf("i'", "c", "b", "a")

        /**
         * Each non-empty line must have at least two characters: for example "v=0" gives letter
         * "v" and text "0", while a one-character line makes substring(2) throw.
         */
        fun parse(sdp: String): CloseProducerRequest {

            var sessionObject = buildJsonObject {}
            var mediaArray = buildJsonArray {}
            var currentMedia = sessionObject

            var mediaIndex = -1

            // Both LF and CRLF endings split cleanly, because "\r\n" is matched where the '\r'
            // stands. A trailing newline or a blank line yields "", which the check below skips.
            val lineArr = sdp.split("\n", "\r\n")

            for (line in lineArr) {
                if (line != "") {
                    val letter = line[0].toString()
                    var currentLine = line.substring(2)

                    if (letter == "m") {
                        // Only the first m line folds the session-level lines gathered so far into
                        // sessionObject; later m lines find mediaIndex already set.
                        if (mediaIndex === -1) {
                            sessionObject = sessionObject.mergeObjects(currentMedia)
                        }
                        // Each media object starts with empty rtp and fmtp arrays so that array
                        // rules can append to them.
                        currentMedia = buildJsonObject {}
                        currentMedia = currentMedia.putElement("rtp", buildJsonArray {})
                        currentMedia = currentMedia.putElement("fmtp", buildJsonArray {})
                        // The new media's position in the array, e.g. the third m line gets 2;
                        // later lines update that slot.
                        mediaIndex = mediaArray.size
                        mediaArray = mediaArray.appendElement(currentMedia)
                    }

                    // A null result means the letter has no rules and is only logged below.
                    val structs = wrapper.data[letter]

                    //Do all the rules with match
                    if (structs != null) {
                        for (struct in structs) {
                            // A rule without a pattern stores the whole text after "x=" under its
                            // key.
                            if (struct.pattern == null) {
                                if (struct.key != null) {
                                    currentMedia = currentMedia.putString(struct.key, currentLine)
                                } else {
                                    println("MEDIASOUP: SDPUtils: Trying to add null key")
                                }
                            } else {
                                //there is possibly a match for this rule
                                val regex = Regex(struct.pattern)
                                // The rule applies only if its pattern occurs somewhere in the
                                // line.
                                if (regex.containsMatchIn(currentLine)) {
                                    // applyFormat works on the context, so the updated object and
                                    // line are read back from it afterwards.
                                    val context = SdpLineContext(struct, currentMedia, currentLine)
                                    applyFormat((context))
                                    var target = context.map
                                    currentMedia = context.target
                                    currentLine = context.line
                                }
                            }
                        }
                        //Check if invalid was declared in m-line
                        if (currentMedia["invalid"] == null) {
                            // Ensures an "invalid" array exists on every object that received a
                            // known line.
                            currentMedia = currentMedia.putElement("invalid", buildJsonArray {})
                        }
                        // build the skipped 'value'
                        buildJsonObject { put("value", currentLine) }
                        // if a new m line was declared make sure to append the modified version
                        if (mediaIndex >= 0) {
                            // The array still holds the earlier copy of the media object, so the
                            // changed one must be written back into its slot after every line.
                            mediaArray = mediaArray.setElementAt(mediaIndex, currentMedia)
                        }
                    } else {
                        println("MEDIASOUP: SDPUtils: ERROR unknown grammar type $letter")
                    }
                }
            }
            // With no m line at all, the session lines are only merged here.
            if (mediaIndex === -1) {
                sessionObject = sessionObject.mergeObjects(currentMedia)
            }
            // add media array at the end to remain stable
            sessionObject = sessionObject.putElement("media", mediaArray)

            val myjson = Json { ignoreUnknownKeys = true }
            // Keys that CloseProducerRequest lacks are ignored, and an object that does not fit
            // the class makes decoding throw.
            return myjson.decodeFromJsonElement<CloseProducerRequest>(sessionObject)
        }


        /*
            apply the rules for the currently matched pattern to the matchedJSON
            matchedJSON can also be an array
         */

        private fun applyFormat(context: SdpLineContext) {
            // Creates the rule's container if it is missing: an empty array under arrayKey,
            // otherwise an empty object under key.
            var key = context.map.key
            val arrayKey = context.map.arrayKey
            // add not existing keys

            if (arrayKey != null && context.target[arrayKey] == null) {
                context.update(context.target.putElement(arrayKey, buildJsonArray {}))
            } else if (key != null && context.target[key] == null) {
                context.update(context.target.putElement(key, buildJsonObject {}))
            }

            val group = buildJsonObject {}
            var matched = group

            try {
                if (arrayKey == null) {
                    // Without an arrayKey, the match is written into the object under key, or into
                    // the target itself when key is null. A non-object value already under key
                    // fails the cast and ends the rule with only a log line.
                    matched = if (key != null) context.target[key] as JsonObject else context.target
                }
            } catch (e: Exception) {
                key = context.map.key
                println("SDP duplicate $key" )
                return
            }

            val regex = Regex(context.map.pattern!!)
            // findAll yields every occurrence in the line, so a repeated pattern is applied
            // several times.
            val matches = regex.findAll(context.line)

            val matchContext = SdpMatchContext(matches, matched, key, context.map.types);

            // apply rules
            applyRules(matchContext)

            val result = matchContext.target

            // append to array
            val updated: JsonObject

            // Array rules append one object per matching line; for example, two matching lines
            // leave two entries in the array.
            if (arrayKey != null) {
                val array = context.target[arrayKey] as JsonArray
                val appended = array.appendElement(result)
                updated = context.target.putElement(arrayKey, appended)
            } else if (key == null || context.map.types.size <= 1) {
                // is neither an array nor has more than one type
                updated = context.target.mergeObjects(result)
            } else {
                // is not an array and has more than one type
                val existing = context.target[key] as JsonObject
                // Multi-type rules merge into the object already under key, so several rules can
                // fill one nested object.
                val merged = existing.mergeObjects(result)
                updated = context.target.putElement(key, merged)
            }

            context.update(updated)
        }

        private fun applyRules(context: SdpMatchContext) {
            // loop through all matches
            val key = context.key
            var types = context.types
            // A simple rule has a key and at most one type, and it stores capture group 1 under
            // key.
            if (key != null && (types == null || types.size <= 1)) {
                // apply a simple rule
                for (result in context.matches) {
                    var value = if (result.groups.size == 0) result.value else result.groups[1]?.value

                    when (types!![0].type) {
                        "String" -> {
                            if (value != null) {
                                if (context.target.get(key) == null) {
                                    // A String value is kept only if key is still unset, so the
                                    // first match wins, while an Int is overwritten by each later
                                    // match.
                                    context.update(context.target.putString(key, value))
                                }
                            }
                        }
                        "Int" -> {
                            val toInt = parseIntOrNull(value)
                            if (toInt != null) {
                                context.update(context.target.putInt(key, toInt))
                            }
                        }
                    }
                }
            } else {
                if (types != null) {
                    for (result in context.matches) {
                        // Type j maps to capture group j + 1 and is stored under that type's name:
                        // types a:String and b:Int fill target.a from group 1 and target.b from
                        // group 2.
                        for (j in 0..result.groups.size) {
                            var m = types?.getOrNull(j)
                            if (m != null) {
                                var value = result.groups[j + 1]?.value

                                when (m.type) {
                                    "String" -> {
                                        if (value != null) {
                                            context.update(context.target.putString(m.name, value))
                                        }
                                    }
                                    "Int" -> {
                                        // A value that does not parse as an Int is skipped and
                                        // leaves the field unset.
                                        var toInt = parseIntOrNull(value)
                                        if (toInt != null) {
                                            context.update(context.target.putInt(m.name, toInt))
                                        }
                                    }
                                    "Long" -> {
                                        // Long values are not guarded: the group must be present
                                        // and numeric, or toLong throws.
                                        context.update(context.target.putLong(m.name, value!!.toLong()))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /*
            parses parameters in the form a=b;c=d;e
        */
        fun parseParams(str: String): Map<String, JsonPrimitive> {
            var kv = mutableMapOf<String, JsonPrimitive>()
            // Splits on a literal ";"; for example, "a=1;b=x;c" gives a → 1, b → "x" and c → null.
            for (param in str.split(Regex(";").pattern)) {
                // Only the first "=" separates key from value, so any later "=" stays inside the
                // value.
                val index = param.indexOf("=")
                var key: String?
                var value: String?
                if (index === -1) {
                    // A bare name becomes a key with a null value; an empty input gives the single
                    // key "".
                    key = param.trim()
                    value = null
                } else {
                    key = param.substring(0, index).trim()
                    value = param.substring(index + 1, param.length).trim()
                }
                val theValue = parseIntOrNull(value)

                // Values that parse as Int become numbers, and all others become strings or null.
                // A repeated key keeps its last value.
                kv[key] = if (theValue != null) JsonPrimitive(theValue) else JsonPrimitive(value)
            }
            return kv
        }

        /**
         * Turns the object back into SDP text through toSdpString.
         */
        fun serialize(sdpObject: CloseProducerRequest): String = sdpObject.toSdpString()
    }
}
