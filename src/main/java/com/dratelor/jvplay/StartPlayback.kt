/*
 * A suspend lambda object that restarts playback on the given scope. It cancels and forgets the
 * player's current play job, and only when the player is disconnected does it launch a job that
 * connects live or recorded playback, depending on mBegin.
 */
package com.dratelor.jvplay

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class StartPlayback(private val player:HWPlayer):suspend CoroutineScope.()->Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        player.mPlayJob?.cancel()
        player.mPlayJob=null
        // Only DISCONNECTED launches a new job; otherwise the previous job is still cancelled and
        // nothing replaces it.
        if(player.currentState==HWPlayer.DISCONNECTED){
            player.mPlayJob= scope.launch {
                try {
                    if(player.mBegin == -1L){
                        player.connectLiveInner()
                    }else{
                        player.connectRecordInner()
                    }
                }catch (e:CancellationException){
                    // When the new job is cancelled, it tears the connection down here; other
                    // exceptions leave the launched job uncaught.
                    player.disConnect()
                }
            }
        }
    }

}
