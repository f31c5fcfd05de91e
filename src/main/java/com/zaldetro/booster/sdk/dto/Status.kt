package com.zaldetro.booster.sdk.dto

/**
 * Integer code plus message text, reused by LoginVerifyRes, SetupInfo, StartAccRes and StopAccRes.
 */
data class Status(
    val code: Int,
    val msg: String
)
