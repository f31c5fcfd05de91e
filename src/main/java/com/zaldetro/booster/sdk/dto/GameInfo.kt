package com.zaldetro.booster.sdk.dto

/**
 * One supported game: its package, whether it runs in global mode, the extra packages routed with
 * it, its regions and its id.
 */
data class GameInfo(
    val `package`: String,
    val global: Boolean,
    val ext_pkg: List<String>?,
    val region: List<GameRegionItem>,
    val id: Int
)
