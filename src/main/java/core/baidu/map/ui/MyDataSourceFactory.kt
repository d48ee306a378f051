/*
 * Feeds the paging library with POI search sources that are fixed to one city and keyword.
 */
package core.baidu.map.ui

import androidx.paging.DataSource

import core.baidu.map.PoiSearchRequest
import core.baidu.map.vo.NameValuePoi

class MyDataSourceFactory(
    private val mPoiSearchRequest: PoiSearchRequest,
    private val city: String,
    private val keyword: String
) : DataSource.Factory<Int, NameValuePoi>() {
    /**
     * Each call gives a new source, since an invalidated one cannot reload.
     */
    override fun create(): DataSource<Int, NameValuePoi> {
        return MyDataSource(mPoiSearchRequest, city, keyword)
    }
}
