package com.brivaza.base.bean

import kotlinx.coroutines.Deferred
import java.util.concurrent.CancellationException

/**
 * Awaits the deferred created by [block] and maps its value with [onSuccess].
 * Cancellation is reported as a failed [Rest]; any other exception goes to [onError].
 */
suspend fun <X, Y> fromDeferred(
    block: () -> Deferred<X>,
    onSuccess: (X) -> Rest<Y>,
    onError: (Exception) -> Rest<Y> = { Rest.fail(it, "失败", it.message ?: "") }
): Rest<Y> {
    val result = try {
        block().await()
    } catch (e: CancellationException) {
        e.printStackTrace()
        return Rest.fail(e, "已取消", e.message)
    } catch (e: java.lang.Exception) {
        return onError(e)
    }
    // Exceptions thrown by onSuccess are mapped the same way as failures while awaiting.
    return try {
        onSuccess(result)
    } catch (e: CancellationException) {
        e.printStackTrace()
        return Rest.fail(e, "已取消", e.message)
    } catch (e: Exception) {
        onError(e)
    }
}

/**
 * Same handling as the block variant, for a Deferred the caller already holds.
 */
suspend fun <X, Y> fromDeferred(
    deferred: Deferred<X>,
    onSuccess: (X) -> Rest<Y>,
    onError: (Exception) -> Rest<Y> = { Rest.fail(it, "失败", it.message ?: "") }
): Rest<Y> {
    val result = try {
        deferred.await()
    } catch (e: CancellationException) {
        e.printStackTrace()
        return Rest.fail(e, "已取消", e.message)
    } catch (e: java.lang.Exception) {
        return onError(e)
    }
    return try {
        onSuccess(result)
    } catch (e: CancellationException) {
        e.printStackTrace()
        return Rest.fail(e, "已取消", e.message)
    } catch (e: Exception) {
        onError(e)
    }
}

/**
 * Awaits the deferred created by [block] and wraps its value in a [Rest].
 * HTTP errors and other failures are turned into failed results.
 */
suspend fun <T> respFromDeferred(block: () -> Deferred<T>): Rest<T> {
    val result = try {
        block().await()
    } catch (e: retrofit2.HttpException) {
        return Rest.fail(e, e.code(), e.message ?: "")
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
        return Rest.fail(e, "请求失败，请查看网络是否正常。", e.message ?: "")
    }
    // Any exception from success also becomes a failed result.
    return try {
        Rest.success(result)
    } catch (e: retrofit2.HttpException) {
        Rest.fail(e, e.code(), e.message ?: "")
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
        return Rest.fail(e, "请求失败，请查看网络是否正常。", e.message ?: "")
    }
}
