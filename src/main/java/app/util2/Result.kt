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

/** Runs [action] with the value when this is a [Result.Success]; returns this for chaining. */
inline fun <S, F> Result<S, F>.onSuccess(action: (S) -> Unit): Result<S, F> {
    if (this is Result.Success) action(value)
    return this
}

/** Runs [action] with the error when this is a [Result.Failure]; returns this for chaining. */
inline fun <S, F> Result<S, F>.onFailure(action: (F) -> Unit): Result<S, F> {
    if (this is Result.Failure) action(value)
    return this
}
