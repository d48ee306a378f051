/*
 * Declares the Retrofit endpoint that fetches every company, with departments and employees, for a
 * token.
 */
package core.serve.repository.net

import core.common.network.Result
import core.serve.vo.Company
import retrofit2.http.GET
import retrofit2.http.Query

interface OrganizationServe {

    @GET("api/addressBook/userCompanyDepartmentList.json")
    suspend fun getContactsAll(@Query("token") token: String): Result<List<Company>>

}
