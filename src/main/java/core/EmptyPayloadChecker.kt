/*
 * Decides whether an offer payload has no usable content.
 */
package core

import payload.OfferPayload

internal class EmptyPayloadChecker {

    private val tag = "Core_MoECoreEvaluator"

    fun isEmpty(coreOfferPayload: OfferPayload?): Boolean {
        if (coreOfferPayload == null) {
            return true
        }
        // True only when every text field is null or empty and extras has no entries; for example,
        // a payload whose only content is a title of "x" gives false.
        return coreOfferPayload.label.isNullOrEmpty()
                && coreOfferPayload.category.isNullOrEmpty()
                && coreOfferPayload.title.isNullOrEmpty()
                && coreOfferPayload.identifier.isNullOrEmpty()
                && coreOfferPayload.content.isNullOrEmpty()
                && coreOfferPayload.keyword.isNullOrEmpty()
                && coreOfferPayload.extras.isEmpty()
    }
}
