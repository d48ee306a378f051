/*
 * Wraps either a city search result or a POI result for one list row. The name, id and value come
 * from the city when it is set, and otherwise from the POI or an empty string.
 */
package core.baidu.map.vo

import com.baidu.mapapi.search.core.CityInfo
import com.baidu.mapapi.search.core.PoiInfo

class NameValuePoi {

    /**
     * 城市信息[与[poiInfo]不为空且只会存在一个有值]
     */
    private var cityInfo: CityInfo? = null

    /**
     * POI信息[与[cityInfo]不为空且只会存在一个有值]
     */
    var poiInfo: PoiInfo? = null
        private set

    constructor(cityInfo: CityInfo?) {
        this.cityInfo = cityInfo
    }

    constructor(poiInfo: PoiInfo?) {
        this.poiInfo = poiInfo
    }


    fun getName(): String {
        if (cityInfo != null) return cityInfo!!.city
        return poiInfo?.name ?: ""
    }

    fun getId(): String {
        if (cityInfo != null) return cityInfo!!.city
        return poiInfo?.uid ?: ""
    }

    /**
     * A city with num 12 yields 共12条搜索结果. Otherwise this returns the POI address, or an empty
     * string when both are null.
     */
    fun getValue(): String = cityInfo?.let { city ->
        "共${city.num}条搜索结果"
    } ?: (poiInfo?.address ?: "")

    fun isCity() = cityInfo != null;

}
