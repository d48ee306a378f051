// Stand-in for the Baidu Location SDK's BDLocation and BDAbstractLocationListener (not served by a registry): one fix with its address, and its receiver.
package com.baidu.location

class BDLocation(
    val locType: Int,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val radius: Float = 0f,
    val direction: Float = 0f,
    val country: String? = null,
    val province: String? = null,
    val city: String? = null,
    val district: String? = null,
    val town: String? = null,
    val street: String? = null,
    val addrStr: String? = null,
    val locationDescribe: String? = null,
    val adCode: String? = null
)

abstract class BDAbstractLocationListener {
    abstract fun onReceiveLocation(location: BDLocation)
}
