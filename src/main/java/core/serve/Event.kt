/*
 * Integer codes for logout, message, organization, employee and topic change events.
 */
package core.serve

object Event {

    const val LOGOUT = 1
    const val MESSAGE_CHANGE = 20

    const val ORGANIZATION_CHANGE = 62
    const val EMPLOYEE_CHANGE = 65
    const val TOPIC_CHANGE = 10086

}
