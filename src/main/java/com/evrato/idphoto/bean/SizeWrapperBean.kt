package com.evrato.idphoto.bean

/**
 * One page of the size list: {"list": [...], "total": 40, "pageNum": 1, "pageSize": 200}.
 */
data class SizeWrapperBean(
    val list: List<SizeBean> = emptyList(),
    val total: Int = 0,
    val pageNum: Int = 0,
    val pageSize: Int = 0,
)
