package com.zaldetro.booster.sdk.dto

/**
 * Address and port of the node the client connects to.
 */
data class ClientConfig(
    val ip: String,
    val port: Int
)
