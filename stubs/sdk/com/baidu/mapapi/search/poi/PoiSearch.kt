// Stand-in for the Baidu Search SDK's POI search (PoiSearch and its option, result and listener types; not served by a registry): places of the place table whose name holds the keyword, within a city, paged.
package com.baidu.mapapi.search.poi

import android.os.Handler
import android.os.Looper
import com.baidu.mapapi.search.core.CityInfo
import com.baidu.mapapi.search.core.PlaceTable
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.core.SearchResult

class PoiCitySearchOption {
    internal var city = ""
    internal var keyword = ""
    internal var pageCapacity = 10
    internal var pageNum = 0
    fun city(city: String) = apply { this.city = city }
    fun keyword(keyword: String) = apply { this.keyword = keyword }
    fun pageCapacity(pageCapacity: Int) = apply { this.pageCapacity = pageCapacity }
    fun pageNum(pageNum: Int) = apply { this.pageNum = pageNum }
}

/** One page of places in the city; when the city has none, the other cities that have some. */
class PoiResult(
    error: ERRORNO,
    val allPoi: List<PoiInfo>?,
    val suggestCityList: List<CityInfo>?
) : SearchResult(error)

class PoiDetailResult : SearchResult()
class PoiDetailSearchResult : SearchResult()
class PoiIndoorResult : SearchResult()

interface OnGetPoiSearchResultListener {
    fun onGetPoiResult(result: PoiResult?)
    fun onGetPoiDetailResult(result: PoiDetailResult?)
    fun onGetPoiDetailResult(result: PoiDetailSearchResult?)
    fun onGetPoiIndoorResult(result: PoiIndoorResult?)
}

class PoiSearch private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: OnGetPoiSearchResultListener? = null
    private var destroyed = false

    fun setOnGetPoiSearchResultListener(listener: OnGetPoiSearchResultListener?) {
        this.listener = listener
    }

    /** False when the request cannot be sent (no keyword, or destroyed); else the answer comes on the main thread. */
    fun searchInCity(option: PoiCitySearchOption): Boolean {
        if (destroyed || option.keyword.isEmpty()) return false
        val matches = PlaceTable.places.filter { it.name.contains(option.keyword) }
        val inCity = matches.filter { it.city.startsWith(option.city) }
        val page = inCity.drop(option.pageNum * option.pageCapacity).take(option.pageCapacity)
        val cities = if (inCity.isNotEmpty()) emptyList()
        else matches.groupBy { it.city }.map { (city, places) -> CityInfo(city, places.size) }
        val error = if (page.isEmpty() && cities.isEmpty()) SearchResult.ERRORNO.RESULT_NOT_FOUND
        else SearchResult.ERRORNO.NO_ERROR
        val result = PoiResult(
            error,
            page.map { it.toPoiInfo() }.ifEmpty { null },
            cities.ifEmpty { null }
        )
        handler.post { if (!destroyed) listener?.onGetPoiResult(result) }
        return true
    }

    fun destroy() {
        destroyed = true
        listener = null
    }

    companion object {
        @JvmStatic
        fun newInstance() = PoiSearch()
    }
}
