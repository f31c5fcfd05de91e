/*
 * Pairs a session id string with a Status carrying a code and message.
 */
package com.zaldetro.booster.sdk.dto

data class LoginVerifyRes(
    val session_id: String,
    val status: Status
)
