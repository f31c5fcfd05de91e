package com.zaldetro.booster.sdk.dto

/**
 * Attributes a user entry of config.json carries to the server: game, region and host app.
 */
class Attrs {
    var game: String = ""
    var region: String = ""
    var hostApp: String = ""
}
