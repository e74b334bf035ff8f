package storage

import payload.OfferPayload

/**
 * The storage component of one SDK instance; keeps the last payload stored, null included.
 */
class Storage {
    var offerPayload: OfferPayload? = null
        private set

    fun store(payload: OfferPayload?) {
        offerPayload = payload
    }
}
