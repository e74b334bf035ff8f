/*
 * Matches events named returnConnect, answering true only for that exact name.
 */
package app.hive

class ConnectAnswer {
    suspend operator fun invoke(it: HiveEvent) = it.eventName == "returnConnect"
}
