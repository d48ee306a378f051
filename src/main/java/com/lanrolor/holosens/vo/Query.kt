package com.lanrolor.holosens.vo

class Query(
    val topicId: Long,//主题id
    val id: Long,
    val title: String,//标题
    val phone: String?,//手机号
    val companyId: Long?,//公司id
)
