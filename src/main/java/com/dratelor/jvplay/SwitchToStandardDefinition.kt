/*
 * Restarts an HWPlayer connection on stream index 1: it cancels the current play job, then
 * launches a new one in the given scope that disconnects and reconnects.
 */
package com.dratelor.jvplay

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

internal class SwitchToStandardDefinition(private val player:HWPlayer):suspend CoroutineScope.()->Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        player.mPlayJob?.cancel()
        player.mPlayJob=null
        player.mStreamIndex=1
        player.mPlayJob= scope.launch {
            try {
                Timber.i("HWPlayer highDefinition ")
                player.disConnect()
                // An mBegin of -1 selects live playback; any other value selects record playback.
                if(player.mBegin==-1L){
                    player.connectLiveInner()
                }else{
                    player.connectRecordInner()
                }
            }catch (e: CancellationException){
                player.disConnect()
            }
        }
    }

}
