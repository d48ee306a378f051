// Stand-in for the Baidu Location SDK's BDLocation and BDAbstractLocationListener (not served by a registry): one fix with its address, and its receiver.
package com.baidu.location

class BDLocation(
    val locType: Int,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val radius: Float = 0f,
    val direction: Float = 0f,
    val country: String = "",
    val province: String = "",
    val city: String = "",
    val district: String = "",
    val town: String = "",
    val street: String = "",
    val addrStr: String = "",
    val locationDescribe: String = "",
    val adCode: String? = null
)

abstract class BDAbstractLocationListener {
    abstract fun onReceiveLocation(location: BDLocation)
}
