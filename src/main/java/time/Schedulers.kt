package time

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

typealias Timestamp = Instant

object Schedulers {
    /**
     * The current wall-clock time, the timestamp every call stats event carries.
     */
    fun timestamp(): Timestamp = Clock.System.now()
}
