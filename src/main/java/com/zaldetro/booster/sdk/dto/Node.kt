/*
 * Describes one node by an integer delay, an exit node id, an IP string and a name.
 */
package com.zaldetro.booster.sdk.dto

data class Node(
    val delay_ms: Int,
    val exit_node_id: String,
    val ip: String,
    val name: String
)
