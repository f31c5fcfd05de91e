package com.zaldetro.booster.sdk.dto

/**
 * Combines a ClientConfig, a boolean result, a session id string and a Status.
 */
data class StartAccRes(
    val client_config: ClientConfig,
    val result: Boolean,
    val session_id: String,
    val status: Status
)
