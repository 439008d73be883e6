/*
 * Awaits a deferred call and turns its BaseResp into a Rest: code 0 gives success, any other code
 * a failure with that code, and thrown exceptions give failure results.
 */
package com.brivaza.base.bean

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import retrofit2.HttpException

suspend fun <T> fromDeferred(block: () -> Deferred<BaseResp<T>>): Rest<T> {
    return try {
        val resp = block().await()

        if (resp.code != 0) {
            Rest.fail(null, resp.code, resp.msg, resp.toString())
        } else {
            Rest.success(resp.data)
        }
    } catch (e: CancellationException) {
        e.printStackTrace()
        Rest.fail(e, "已取消", e.message)
    } catch (e: Exception) {
        e.printStackTrace()
        if (e is HttpException) {
            Rest.fail(e, e.code(), "数据异常",null)
        } else {
            Rest.fail(e, "请求失败，请查看网络是否正常。", e.message ?: "")
        }
    }
}
