package sdp

import kotlinx.serialization.json.Json

val json = Json { ignoreUnknownKeys = true }

//because toInt gives an exception, create a method to avoid redundant try catch
fun parseIntOrNull(s: String?): Int? {
    try {
        if (s != null) {
            // This returns null for null input, non-numbers and numbers outside the Int range.
            return s.toInt()
        }
    }
    catch (e: Exception) {
        //Is a number but too large for an int
        try {
            if (s != null) {
                s.toLong()
                // For example, "3000000000" is logged here and still yields null.
                println("ERROR toInt failed but toLong succeeded for $s")
            }
        }
        //It is a string
        catch (e: Exception) {

        }
    }
    return null
}
