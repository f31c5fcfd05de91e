/*
 * Data class holding two Abi-typed properties; equals and hashCode compare both.
 */
package com.zaldetro.booster.sdk.dto

data class LibInfo(
    val v7: Abi,
    val v8: Abi
)
