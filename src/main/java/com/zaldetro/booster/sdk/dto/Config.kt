package com.zaldetro.booster.sdk.dto

import com.google.gson.JsonObject

/**
 * The setup configuration: global settings, the engine library zip per ABI, and the Xray
 * config.json template whose first outbound and inbound are filled in per start.
 */
data class Config(
    val global_config: GlobalConfig,
    val lib_info: LibInfo,
    val xray_config: JsonObject
)
