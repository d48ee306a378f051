package com.dratelor.jvplay

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class StartBlock(private val player:HWPlayer):suspend CoroutineScope.()->Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        player.mPlayJob?.cancel()
        player.mPlayJob=null
        // Only state 0 launches a new job; otherwise the previous job is still cancelled and
        // nothing replaces it.
        if(player.currentState==0){
            player.mPlayJob= scope.launch {
                try {
                    if(player.mBegin == -1L){
                        player.connectLiveInner()
                    }else{
                        player.connectRecordInner()
                    }
                }catch (e:CancellationException){
                    player.disConnect()
                }
            }
        }
    }

}
