/*
 * Immutable data class pairing two name strings with an integer id, compared by all three fields
 * in equals.
 */
package com.zaldetro.booster.sdk.dto

data class GameRegionItem(
    val cn_name: String,
    val en_name: String,
    val id: Int
)
