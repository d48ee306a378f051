/*
 * Captures the generic type HWResponse<HWRecordRes> so Gson can deserialize record-query replies.
 */
package com.dratelor.jvplay

import com.google.gson.reflect.TypeToken
import com.dratelor.jvplay.vo.HWRecordRes
import com.dratelor.jvplay.vo.HWResponse

class HWRecordResponseType : TypeToken<HWResponse<HWRecordRes>>() {
}
