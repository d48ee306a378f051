package core.common.network

/**
 * @description : 文件描述：包装类
 */
data class Result<T>(
    var httpCode: Int = -1,//http状态码
    var httpMessage: String? = null,//http状态信息
    var code: Int = -1,//接口状态码
    var message: String? = null,//接口状态信息
    var success: Boolean = false,//是否成功
    var obj: T? = null,//数据
    var timeStamp: Long = 0//时间戳
)
