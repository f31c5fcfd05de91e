package com.zaldetro.booster.sdk.dto

/**
 * A user of a vnext entry in config.json. Fields the server set and nothing here changes
 * (encryption, level) are kept as they came.
 */
class User {
    var id: String? = null
    var flow: String? = null
    var email: String? = null
    var encryption: String? = null
    var level: Int? = null
    var attrs: Attrs? = null
}
