// Place table of the Baidu search and location SDK stand-ins (not served by a registry): GeoCoder, PoiSearch and LocationClient answer from these rows.
package com.baidu.mapapi.search.core

import com.baidu.mapapi.model.LatLng
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sqrt

internal class Place(
    val uid: String, val name: String, val province: String, val city: String,
    val district: String, val street: String, val latitude: Double, val longitude: Double
) {
    val address get() = (if (province == city) "" else province) + city + district + street

    fun toPoiInfo() = PoiInfo(name, uid, address, city, LatLng(latitude, longitude))
}

internal object PlaceTable {
    // name|province|city|district|street|latitude|longitude
    private const val ROWS = """
天安门东站|北京市|北京市|东城区|东长安街|39.9076|116.4011
天安门西站|北京市|北京市|西城区|西长安街|39.9075|116.3913
王府井站|北京市|北京市|东城区|东长安街|39.9080|116.4115
东单站|北京市|北京市|东城区|东长安街|39.9081|116.4197
建国门站|北京市|北京市|东城区|建国门内大街|39.9086|116.4356
永安里站|北京市|北京市|朝阳区|建国门外大街|39.9081|116.4503
国贸站|北京市|北京市|朝阳区|建国门外大街|39.9085|116.4609
大望路站|北京市|北京市|朝阳区|建国路|39.9082|116.4764
四惠站|北京市|北京市|朝阳区|建国路|39.9086|116.4955
西单站|北京市|北京市|西城区|西长安街|39.9074|116.3742
复兴门站|北京市|北京市|西城区|复兴门内大街|39.9072|116.3569
木樨地站|北京市|北京市|西城区|复兴门外大街|39.9075|116.3375
军事博物馆站|北京市|北京市|海淀区|复兴路|39.9073|116.3215
公主坟站|北京市|北京市|海淀区|复兴路|39.9074|116.3097
北京站|北京市|北京市|东城区|毛家湾胡同甲13号|39.9042|116.4270
北京西站|北京市|北京市|丰台区|莲花池东路118号|39.8949|116.3220
北京南站|北京市|北京市|丰台区|永外大街车站路12号|39.8652|116.3786
崇文门站|北京市|北京市|东城区|崇文门外大街|39.9013|116.4166
前门站|北京市|北京市|东城区|前门大街|39.8996|116.3979
和平门站|北京市|北京市|西城区|前门西大街|39.8999|116.3844
宣武门站|北京市|北京市|西城区|宣武门外大街|39.8994|116.3741
西直门站|北京市|北京市|西城区|西直门外大街|39.9405|116.3554
东直门站|北京市|北京市|东城区|东直门外大街|39.9415|116.4341
雍和宫站|北京市|北京市|东城区|雍和宫大街|39.9490|116.4172
故宫博物院|北京市|北京市|东城区|景山前街4号|39.9163|116.3972
天坛公园|北京市|北京市|东城区|天坛东里甲1号|39.8822|116.4066
颐和园|北京市|北京市|海淀区|新建宫门路19号|39.9999|116.2755
北京大学|北京市|北京市|海淀区|颐和园路5号|39.9869|116.3059
外滩|上海市|上海市|黄浦区|中山东一路|31.2400|121.4905
东方明珠|上海市|上海市|浦东新区|世纪大道1号|31.2397|121.4998
人民广场站|上海市|上海市|黄浦区|西藏中路|31.2331|121.4753
陆家嘴站|上海市|上海市|浦东新区|陆家嘴环路|31.2378|121.5025
上海站|上海市|上海市|静安区|秣陵路303号|31.2495|121.4556
豫园|上海市|上海市|黄浦区|福佑路168号|31.2272|121.4921
静安寺站|上海市|上海市|静安区|南京西路|31.2233|121.4454
西湖|浙江省|杭州市|西湖区|龙井路1号|30.2431|120.1507
杭州东站|浙江省|杭州市|上城区|天城路1号|30.2906|120.2126
灵隐寺|浙江省|杭州市|西湖区|法云弄1号|30.2408|120.1012
雷峰塔|浙江省|杭州市|西湖区|南山路15号|30.2313|120.1487
武林广场站|浙江省|杭州市|拱墅区|体育场路|30.2724|120.1635
"""

    val places: List<Place> by lazy {
        ROWS.trim().lines().mapIndexed { i, row ->
            val c = row.split('|')
            Place("place%02d".format(i + 1), c[0], c[1], c[2], c[3], c[4], c[5].toDouble(), c[6].toDouble())
        }
    }

    /** East and north offsets in metres from the place to the point (flat earth, fine at city scale). */
    private fun Place.offset(latitude: Double, longitude: Double): Pair<Double, Double> {
        val east = (longitude - this.longitude) * 111320.0 * cos(Math.toRadians(this.latitude))
        val north = (latitude - this.latitude) * 110540.0
        return east to north
    }

    /**
     * A row is always returned, even for a point in another city far from every row, where the
     * SDK's reverse geocoding would give that point's own address.
     */
    fun nearest(latitude: Double, longitude: Double): Place =
        places.minBy { it.offset(latitude, longitude).let { (e, n) -> e * e + n * n } }

    /** Compass direction of the point as seen from the place ("东北"), empty within 20 m. */
    fun direction(place: Place, latitude: Double, longitude: Double): String {
        val (e, n) = place.offset(latitude, longitude)
        if (sqrt(e * e + n * n) < 20) return ""
        val sector = ((Math.toDegrees(atan2(e, n)) + 360) / 45).roundToInt() % 8
        return listOf("北", "东北", "东", "东南", "南", "西南", "西", "西北")[sector]
    }
}
