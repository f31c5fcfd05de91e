package com.zaldetro.booster.sdk.dto

/**
 * The first vnext entry of the first outbound in config.json.
 */
class Vnext {
    var address: String = ""
    var port: Int = 0
    var users: List<User>? = null
}
