/*
 * Fetches one page of order records and wraps the outcome in a Rest. Each call builds a new
 * Retrofit instance and ApiService proxy. A thrown exception or a null response becomes a fixed
 * failure message. A response flagged isSuccess yields its data, and any other response yields the
 * server's msg.
 */
package com.evrato.idphoto.model

import api.ApiService
import com.evrato.adder.net.RetrofitUtils
import com.evrato.idphoto.bean.JsonBean
import com.evrato.idphoto.bean.OrderStatusBean
import com.evrato.idphoto.bean.PageData
import com.evrato.idphoto.bean.Rest

class OrderRecordModel {
    //访问网络
    suspend fun getOrderList(pageIndex: Int, pageSize: Int): Rest<PageData<OrderStatusBean>> {
        var response: JsonBean<PageData<OrderStatusBean>>? = null
        try {
            val retrofit = RetrofitUtils.createRetrofit()
            val apiService = retrofit.create(ApiService::class.java)

            // pageIndex and pageSize are passed through unchanged, with no range checks here.
            response = apiService.getOrderList(pageIndex, pageSize)

        } catch (e: Exception) {
            e.printStackTrace()
            return Rest.fail("网络请求失败")
        }
        response?.let {
            if (response.isSuccess) {
                return Rest.success(response.data)
            } else {
                return Rest.fail(response.msg)
            }
        }
        return Rest.fail("网络请求失败")
    }
}
