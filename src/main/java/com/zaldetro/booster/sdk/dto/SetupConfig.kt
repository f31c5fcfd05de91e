package com.zaldetro.booster.sdk.dto

/**
 * Both fields are nullable, so callers must handle a missing url or monitorUrl.
 */
data class SetupConfig(
    val url: String?,
    val monitorUrl: String?
)
