/*
 * Turns a native record query into a suspending call. query stores its continuation, adds this
 * object to JniEvent.recordEvents, starts the native query and suspends. onEvent is handed a
 * native reply and acts only when the player id equals the request id that query saved. It parses
 * the data and resumes the waiting caller with the records, and returns whether the id matched.
 * Both methods run on Dispatchers.SINGLE_IO_LOWER and share requestId and the stored continuation.
 * The object leaves the list when query ends, whether it was resumed or cancelled.
 */
package com.dratelor.jvplay

import com.dratelor.jvplay.vo.HWRecord
import com.dratelor.jvplay.vo.HWRecordRes
import com.dratelor.jvplay.vo.HWResponse
import com.lanrolor.holosens.SINGLE_IO_LOWER
import core.common.JSON
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import timber.log.Timber
import kotlin.coroutines.resume

class QueryRecordEvent(
    private val p2p_info: String,
    private val channel_index: Int,
    private val stream_index: Int,
    private val beginTime: String,
    private val endTime: String
) {
    /**
     * Holds Int.MIN_VALUE until query assigns the id that the native call returns.
     */
    private var requestId: Int = Int.MIN_VALUE
    private var mCancellableContinuation: CancellableContinuation<List<HWRecord>?>? = null

    suspend fun onEvent(playerId: Int, data: String?): Boolean =
        withContext(Dispatchers.SINGLE_IO_LOWER) {
            // Only the response to this event's own request is handled here
            val result = requestId == playerId
            if (result) {
                try {
                    // Null data, a reply without result or records, or a parse failure all resume
                    // the caller with null, so it never stays suspended.
                    val hwResponse = if (data == null) {
                        null
                    } else {
                        JSON.fromJson<HWResponse<HWRecordRes>>(
                            data,
                            HWRecordResponseType().type
                        )
                    }
                    val continuation = mCancellableContinuation
                    // The isActive check skips a continuation that was already cancelled or
                    // resumed.
                    if (continuation != null && continuation.isActive) {
                        continuation.resume(hwResponse?.result?.records)
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                    val continuation = mCancellableContinuation
                    if (continuation != null && continuation.isActive) {
                        continuation.resume(null)
                    }
                }
            }

            result
        }

    suspend fun query(): List<HWRecord>? = withContext(Dispatchers.SINGLE_IO_LOWER) {
        try {
            // The continuation is stored and the object registered before the native call starts.
            suspendCancellableCoroutine<List<HWRecord>?> { continuation ->
                mCancellableContinuation = continuation
                JniEvent.recordEvents.add(this@QueryRecordEvent)
                // The result arrives later through onEvent with the returned request id
                requestId = Jni.holosensPlayerQueryRecords(
                    p2p_info,
                    channel_index,
                    stream_index,
                    beginTime,
                    endTime
                )
            }
        } finally {
            // A cancelled query leaves the list too (onQueryRecordEvent removes an answered one).
            JniEvent.recordEvents.remove(this@QueryRecordEvent)
        }
    }
}
