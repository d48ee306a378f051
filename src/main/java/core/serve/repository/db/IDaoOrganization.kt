/*
 * Caches the company, department and employee tree. A full refresh calls the three deletes and
 * then `insert` with the three lists. The tree is browsed per company by parent department, where
 * a null parent means top level. Substring searches span all companies.
 */
package core.serve.repository.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import core.serve.vo.Company
import core.serve.vo.Department
import core.serve.vo.Employee
import core.serve.vo.EmployeeInfo

@Dao
interface IDaoOrganization {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCompany(vararg item: Company)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDepartment(vararg item: Department)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEmployee(vararg item: Employee)

    /**
     * All three lists go in one call, and any row whose primary key already exists is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(
        companyList: List<Company>,
        departmentList: List<Department>,
        employeeList: List<Employee>
    )

    /**
     * The three deletes are separate calls, so clearing the whole tree takes all three.
     */
    @Query("delete from Company")
    fun deleteCompany()

    @Query("delete from Department")
    fun deleteDepartment()

    @Query("delete from Employee")
    fun deleteEmployee()

    @Query("select * from Company where id = :companyId")
    fun queryCompany(companyId: Long): Company

    /**
     * `ifnull` maps a null on either side to -1. So departmentId null picks the top-level
     * departments, those with parent null, and would also pick any with parent -1.
     */
    @Query("select * from Department where company_id = :companyId and ifnull(parent, -1) = ifnull(:departmentId, -1)")
    fun queryDepartmentList(companyId: Long, departmentId: Long?): List<Department>

    /**
     * Uses the same null-parent rule as queryDepartmentList: null departmentId gives the employees
     * placed directly under the company.
     */
    @Query("select * from Employee where company_id = :companyId and ifnull(parent, -1) = ifnull(:departmentId, -1)")
    fun queryEmployeeList(companyId: Long, departmentId: Long?): List<Employee>

    /**
     * SQLite LIKE ignores ASCII case here, and % or _ in the keyword act as wildcards. An empty
     * keyword matches every row with a non-null name.
     */
    @Query("select * from Company where name like '%'||:keyword||'%'")
    fun queryCompanyLike(keyword: String): List<Company>

    @Query("select * from Company")
    fun queryCompanyList(): List<Company>

    @Query("select * from Department where name like '%'||:keyword||'%'")
    fun queryDepartmentLike(keyword: String): List<Department>

    @Query("select * from Employee where name like '%'||:keyword||'%'")
    fun queryEmployeeLike(keyword: String): List<Employee>

    /**
     * Takes companyId as a String, unlike the Long in queryCompany. It compares phone against the
     * `account` column and returns null when no employee matches.
     */
    @Query("select * from Employee where company_id = :companyId and account = :phone limit 1")
    fun queryEmployeeInfo(companyId: String, phone: String): EmployeeInfo?

}
