/*
 * Exception whose message reads "[failureType][code=N] message", dropping the code bracket when
 * responseCode is null.
 */
package com.raltator.playbilling.core

import androidx.annotation.Keep

@Keep
class BillingFailureException(
    val failureType: String,
    message: String,
    val responseCode: Int? = null
) : Exception(
    if (responseCode != null) "[$failureType][code=$responseCode] $message" else "[$failureType] $message"
)
