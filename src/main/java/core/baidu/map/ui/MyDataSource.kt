package core.baidu.map.ui

import androidx.paging.PositionalDataSource

import com.baidu.mapapi.search.poi.PoiCitySearchOption

import core.baidu.map.PoiSearchRequest
import core.baidu.map.vo.NameValuePoi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Paged source for POI search results on one city and keyword. The total count is never reported,
 * so paging grows the list range by range.
 */
class MyDataSource(
    val mPoiSearchRequest: PoiSearchRequest,
    val city: String,
    val keyword: String
) : PositionalDataSource<NameValuePoi>() {
    override fun loadInitial(
        params: LoadInitialParams,
        callback: LoadInitialCallback<NameValuePoi>
    ) {
        // Blocks the paging thread until the search returns. loadData moves the request to IO
        // itself.
        runBlocking {
            callback.onResult(
                loadData(0, params.pageSize),
                0
            )
        }
    }

    override fun loadRange(
        params: LoadRangeParams,
        callback: LoadRangeCallback<NameValuePoi>
    ) {
        runBlocking(Dispatchers.IO) {
            callback.onResult(
                loadData(
                    params.startPosition,
                    params.loadSize
                )
            )
        }
    }

    suspend fun loadData(start: Int, pageSize: Int): List<NameValuePoi> =
        withContext(Dispatchers.IO) {
            val result = mutableListOf<NameValuePoi>()
            // An empty keyword skips the search and yields an empty list, which paging reads as no
            // data. So does an offset off a page boundary: the page before it was the last (short)
            // one, and its page number would fetch that page again.
            if (keyword.isNotEmpty() && start % pageSize == 0) {
                // Positional offset is mapped to a zero-based page number
                val pageNum = (start / pageSize)
                val poiResult = mPoiSearchRequest.requestByCity(
                    PoiCitySearchOption()
                        .city(city)
                        .keyword(keyword)
                        .pageCapacity(pageSize)
                        .pageNum(pageNum)
                )
                // A null response also yields an empty list.
                poiResult?.let {
                    val allPoi = it.allPoi
                    if (allPoi != null && allPoi.size > 0) {
                        for (poiInfo in allPoi) {
                            result.add(NameValuePoi(poiInfo))
                        }
                    }
                    // Suggested cities follow the POIs, so one page can hold more than pageSize
                    // entries.
                    val cityInfoList = it.suggestCityList
                    if (cityInfoList != null && cityInfoList.size > 0) {
                        for (cityInfo in cityInfoList) {
                            result.add(NameValuePoi(cityInfo))
                        }
                    }
                }
            }
            result
        }
}
