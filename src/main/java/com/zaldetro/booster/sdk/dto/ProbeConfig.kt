/*
 * Probe settings: a URL string, a Long interval and an Int times value.
 */
package com.zaldetro.booster.sdk.dto

data class ProbeConfig(
    val probe_url: String,
    val probe_interval: Long,
    val probe_times: Int
)
