/*
 * Holds shared date formatters, a one-time native player initialisation and a per-day cache of
 * recording time spans. init runs on the Main dispatcher and calls the native init with a lazily
 * built JniEvent tied to a SupervisorJob. checkRecordExits keys its cache by device, channel,
 * stream and day, then asks QueryRecordEvent for that whole day. It folds the returned records
 * into the earliest begin and latest end times, and caches the result only when both bounds were
 * found.
 */
package com.dratelor.jvplay

import android.annotation.SuppressLint
import com.dratelor.jvplay.vo.QueryRecord
import com.lanrolor.holosens.SINGLE_IO_LOWER
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import timber.log.Timber

class HWUtils {
    companion object{
        @Volatile
        private var isInit=false
        @SuppressLint("ConstantLocale")
        val formatT8= SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", Locale.CHINA)
        @SuppressLint("ConstantLocale")
        val format= SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        @SuppressLint("ConstantLocale")
        val formatDay= SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        private val mJob=SupervisorJob()
        private val mHWEvent by lazy {
            JniEvent(mJob)
        }
        /**
         * Entries are kept until clearCache, so a cached day is never queried again even if new
         * recordings appear.
         */
        private val cacheQuery=ConcurrentHashMap<String, QueryRecord>()

        fun clearCache(){
            cacheQuery.clear()
        }

        suspend fun init()=withContext(Dispatchers.Main){
            if(!isInit){
                isInit= Jni.holosensPlayerInit(mHWEvent)==0
            }
            Timber.e("HWUtils->$isInit")
            isInit
        }

        suspend fun checkRecordExits(
            deviceId: String,
            channel_index: Int,
            stream_index: Int,
            beginTimeInMillis: Long,
            getP2pInfo: suspend (deviceId:String, channelIndex:Int, streamIndex:Int) -> String?
        ):QueryRecord? {
            return withContext(Dispatchers.SINGLE_IO_LOWER) {
                val formatTime = formatDay.format(beginTimeInMillis)
                // For example, device "dev1", channel 0 and stream 1 give "dev1_0_1_" followed by
                // the yyyy-MM-dd day.
                val key = "${deviceId}_${channel_index}_${stream_index}_${formatTime}"
                if (cacheQuery.containsKey(key)) {
                    return@withContext cacheQuery[key]
                }
                // The query window spans the whole day, from 00:00 to 23:59 in +08:00 strings.
                val queryRecord = QueryRecord(
                    "${formatTime}T00:00:00.000+08:00",
                    "${formatTime}T23:59:00.000+08:00"
                )
                // Without p2p info nothing is queried or cached, so a later call tries again.
                val p2pInfo = getP2pInfo(deviceId, channel_index, stream_index) ?:
                return@withContext cacheQuery[key]
                val queryRecordEvent = QueryRecordEvent(p2pInfo,channel_index,stream_index, queryRecord.beginTime, queryRecord.endTime)
                val list = queryRecordEvent.query()
                // Here -1 means unset. Records from 10:00 to 11:00 and from 08:00 to 09:00 fold to
                // a min of 08:00 and a max of 11:00.
                list?.forEach {
                    queryRecord.min = if (queryRecord.min == -1L) {
                        format.parse(it.begin_time)?.time ?: -1
                    } else {
                        min(queryRecord.min, format.parse(it.begin_time)?.time ?: -1)
                    }
                    queryRecord.max = if (queryRecord.max == -1L) {
                        format.parse(it.end_time)?.time ?: -1
                    } else {
                        max(queryRecord.max, format.parse(it.end_time)?.time ?: -1)
                    }
                }
                Timber.e("checkRecordExits ${format.format(queryRecord.min)} ${format.format(queryRecord.max)}")
                // A null or empty list leaves both values at -1, so that day stays uncached.
                if (queryRecord.min == -1L || queryRecord.max == -1L) {
                    return@withContext cacheQuery[key]
                }
                cacheQuery[key] = queryRecord
                return@withContext cacheQuery[key]
            }
        }
    }
}
