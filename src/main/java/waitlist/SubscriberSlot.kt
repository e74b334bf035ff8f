/*
 * Lets subclasses read one optional Listener while only trySubscribe and unsubscribe may set it;
 * an occupied slot refuses a newcomer instead of replacing it.
 */
package waitlist

/**
 * Holds at most one [Listener] subscriber at a time.
 */
abstract class SubscriberSlot {

    protected var subscriber: Listener? = null
        private set

    open fun trySubscribe(subscriber: Listener): Boolean {
        return if (this.subscriber == null) {
            this.subscriber = subscriber
            true
        } else {
            false
        }
    }

    open fun unsubscribe(subscriber: Listener): Boolean {
        // The check uses ==, so passing a different listener leaves the slot unchanged and returns
        // false.
        return if (this.subscriber == subscriber) {
            this.subscriber = null
            true
        } else {
            false
        }
    }

    interface Listener {
        fun onAttached()
        fun onDetached()
    }
}
