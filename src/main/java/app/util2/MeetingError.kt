package app.util2

/**
 * The one error type of the core: a numeric code from one of the error enums and a description,
 * which is also the exception message, so it can reach a listener that takes an Exception.
 */
class MeetingError(val code: Int, val description: String) : Exception(description) {
    constructor(code: MeetingErrorCode, description: String = code.message) : this(code.code, description)
    constructor(code: RecordingErrorCode, description: String = code.message) : this(code.code, description)
    constructor(code: PeerControlError, description: String = code.message) : this(code.code, description)
    constructor(code: ProductionErrorCode, description: String = code.message) : this(code.code, description)
    constructor(code: SocketResponseError, description: String) : this(code.code, description)
    constructor(code: SdkErrorCode, description: String = code.message) : this(code.code, description)
}

typealias DyteError = MeetingError
typealias AppError = MeetingError
typealias SdkError = MeetingError
