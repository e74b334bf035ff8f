package app.model

/**
 * The result a ResultCallback receives.
 */
class ResultData
