/*
 * Serializable DTLS settings: a mutable role plus fingerprints, which default to an empty list.
 */
package io.evbenor.media

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
class DtlsParameters(
    @JsonNames("role") var role: DtlsRole,
    @JsonNames("fingerprints") val fingerprints: List<DtlsFingerprint> = emptyList()
)
