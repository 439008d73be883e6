/*
 * Wraps three ApiService calls (order detail by id, payment check by order number, and user info)
 * in the same Rest conversion. Every method creates its own Retrofit and ApiService, so no client
 * is shared between calls. A thrown exception returns a generic failure, isSuccess returns data,
 * otherwise the server msg is returned, and a null response falls through to the generic failure.
 */
package com.evrato.idphoto.model

import api.ApiService
import com.evrato.adder.net.RetrofitUtils
import com.evrato.idphoto.bean.JsonBean
import com.evrato.idphoto.bean.OrderStatusBean
import com.evrato.idphoto.bean.Rest
import com.evrato.idphoto.bean.UserInfoResp

class OrderStatusModel {
    //访问网络
    suspend fun getOrderDetail(orderId: String): Rest<OrderStatusBean> {
        var response: JsonBean<OrderStatusBean>? = null
        try {
            val retrofit = RetrofitUtils.createRetrofit()
            val apiService = retrofit.create(ApiService::class.java)
            // The order is looked up by orderId through getOrderStatus.
            response = apiService.getOrderStatus(orderId)
        } catch (e: Exception) {
            e.printStackTrace()
            return Rest.fail("网络请求失败")
        }
        response?.let {
            // The data is wrapped as returned, so a successful response that carries null data
            // still counts as success.
            if (response.isSuccess) {
                return Rest.success(response.data)
            } else {
                return Rest.fail(response.msg)
            }
        }
        return Rest.fail("网络请求失败")
    }

    //访问网络
    suspend fun checkOrderStatus(orderNum: String): Rest<OrderStatusBean> {
        var response: JsonBean<OrderStatusBean>? = null
        try {
            val retrofit = RetrofitUtils.createRetrofit()
            val apiService = retrofit.create(ApiService::class.java)
            // The lookup here is by orderNum through checkOrderPay, not by id, yet it yields the
            // same OrderStatusBean type as getOrderDetail.
            response = apiService.checkOrderPay(orderNum)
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

    //访问网络
    suspend fun getUserInfo(): Rest<UserInfoResp> {
        var response: JsonBean<UserInfoResp>? = null
        try {
            val retrofit = RetrofitUtils.createRetrofit()
            val apiService = retrofit.create(ApiService::class.java)
            // This request takes no arguments, so which user it returns depends on the Retrofit
            // setup in RetrofitUtils.
            response = apiService.getUserInfo()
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
