package app.billing.result

/**
 * Base of the results that report a failure instead of an answer from Play.
 */
abstract class FailureResult
