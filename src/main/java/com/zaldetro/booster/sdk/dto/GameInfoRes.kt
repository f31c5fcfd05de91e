package com.zaldetro.booster.sdk.dto

/**
 * Reply to the game list request.
 */
data class GameInfoRes(
    val game_info: List<GameInfo>,
    val status: Status
)
