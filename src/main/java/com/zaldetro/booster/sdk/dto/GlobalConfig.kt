/*
 * Holds an IPv6 flag, a list of gateway IP strings and a nested ProbeConfig with the probe
 * settings.
 */
package com.zaldetro.booster.sdk.dto

data class GlobalConfig(
    val enable_ipv6: Boolean,
    val gateway_ips: List<String>,
    val observatory: ProbeConfig
)
