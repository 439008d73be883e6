/*
 * Fetches the latest version info through a Retrofit service built on each call and turns the
 * outcome into a Rest. A thrown exception gives a fixed network-failure message, a refusal gives
 * the server's msg, and success gives its data.
 */
package com.evrato.idphoto.model

import api.ApiService
import com.evrato.adder.net.RetrofitUtils
import com.evrato.idphoto.bean.JsonBean
import com.evrato.idphoto.bean.Rest
import com.evrato.idphoto.bean.UpdateBean

class UpdateModel {
    suspend fun fetchUpdate(): Rest<UpdateBean> {
        var response: JsonBean<UpdateBean>? = null
        try {
            val retrofit = RetrofitUtils.createRetrofit()
            val apiService = retrofit.create(ApiService::class.java)
            response = apiService.getUpdateInfo()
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
        // Reached only when getUpdateInfo returned null.
        return Rest.fail("网络请求失败")
    }
}
