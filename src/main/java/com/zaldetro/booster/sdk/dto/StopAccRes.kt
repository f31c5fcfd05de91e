package com.zaldetro.booster.sdk.dto

/**
 * Same fields as StartAccRes without the client config: a boolean result, a session id and a
 * Status.
 */
data class StopAccRes(
    val result: Boolean,
    val session_id: String,
    val status: Status
)
