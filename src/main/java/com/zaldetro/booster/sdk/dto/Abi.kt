package com.zaldetro.booster.sdk.dto

/**
 * Where the engine zip for one ABI is downloaded from and its MD5 checksum.
 */
data class Abi(
    val url: String,
    val md5: String
)
