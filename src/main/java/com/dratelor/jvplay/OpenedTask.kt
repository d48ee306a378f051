package com.dratelor.jvplay

/**
 * 打开后的任务: the mute state is applied once the opened stream has settled.
 */
internal suspend fun openedTask(player: HWPlayer) {
    player.muteAfterOpen()
}
