package com.zaldetro.booster.sdk.dto

/**
 * Reply to a ping request: the measured nodes of each region.
 */
data class DelayRes(
    val region_item: List<RegionItem>,
    val status: Status
)
