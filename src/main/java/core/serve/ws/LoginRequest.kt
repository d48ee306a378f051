package core.serve.ws

/**
 * The login packet's data, sent as JSON after the socket connects (and with mobileDeviceType -1
 * before it closes); nulls are left out.
 */
class LoginRequest {
    var appId: String? = null
    var appKey: String? = null
    var companyId: String? = null
    var deviceId: String? = null
    var deviceType: String? = null
    var nickname: String? = null
    var token: String? = null
    var notifyType: Int? = null
    var version: Int? = null
    var username: String? = null
    var mobileDeviceType: Int? = null
    var receiveAccount: String? = null
}
