package com.zaldetro.booster.sdk.dto

/**
 * Pairs a Config value with a Status holding an integer code and message.
 */
data class SetupInfo(
    val config: Config,
    val status: Status
)
