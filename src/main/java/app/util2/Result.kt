package app.util2

/** The result of some fallible operation, either [Success] or [Failure] */
sealed class Result<out SuccessType, out FailureType> {
    /** Represents that the operation succeeded */
    data class Success<SuccessType>(val value: SuccessType) :
        Result<SuccessType, Nothing>()

    /** Represents that the operation failed */
    data class Failure<FailureType>(val value: FailureType) :
        Result<Nothing, FailureType>()
}
