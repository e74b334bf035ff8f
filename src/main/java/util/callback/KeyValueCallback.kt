/*
 * A functional interface whose single method takes a nullable key and a nullable value of any
 * type.
 */
package util.callback

fun interface KeyValueCallback {
    fun onKeyValue(key: String?, value: Any?)
}
