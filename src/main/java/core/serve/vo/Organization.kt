package core.serve.vo

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * A company of the address book; the server sends its departments and employees in flat lists,
 * letters is the name's pinyin. Columns are named as the DAO's SQL names them.
 */
@Entity
class Company {
    @PrimaryKey
    @ColumnInfo(name = "id")
    var companyId: Long = 0
    @ColumnInfo(name = "name")
    var companyName: String? = null
    var letters: String? = null

    @Ignore
    var departmentList: List<Department>? = null

    @Ignore
    var employeeList: List<Employee>? = null
}

/** A department; parentId 0 is the top level. */
@Entity
class Department {
    @PrimaryKey
    var departmentId: Long = 0
    @ColumnInfo(name = "company_id")
    var companyId: Long? = null
    @ColumnInfo(name = "parent")
    var parentId: Long? = null
    var name: String = ""
    var letters: String? = null
}

/** An employee in a department (departmentId 0: directly under the company); username is the phone. */
@Entity
open class Employee {
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null
    @ColumnInfo(name = "company_id")
    var companyId: Long? = null
    @ColumnInfo(name = "parent")
    var departmentId: Long? = null
    var name: String? = null
    @ColumnInfo(name = "account")
    var username: String? = null
    var face: String? = null
    var letters: String? = null
    var remark: String? = null
}

/** An employee row as the page receives it. */
class EmployeeInfo : Employee()

/** Result of a keyword search over the address book. */
class Organization {
    var companyList: List<Company>? = null
    var departmentList: List<Department>? = null
    var employeeList: List<Employee>? = null
}

/** A topic member as the page shows it. */
class DictEmployee {
    var nickname: String = ""
    var face: String = ""
    var removed: Int = 0
}
