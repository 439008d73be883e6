/*
 * Builds the single OkHttp client and the Retrofit instances that share it. Each request passes
 * through a host-rewrite, a logging and a 403-handling interceptor in that order, and then a
 * network interceptor that adds app headers and the session token. The client is created lazily on
 * first use, so createRetrofit and cancelPendingCalls act on the same dispatcher and connection
 * pool. A 403 response clears the stored login and posts a toast, but it is still returned to the
 * caller.
 */
package com.evrato.adder.net

import android.os.Handler
import android.os.Looper

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.viewModel.UserManager

import idphoto.util.AppUtils
import toast.ToastUtils

import java.util.concurrent.TimeUnit

import okhttp3.Dispatcher
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object RetrofitUtils {

    val baseUrl = "https://picture-api.example/picture-edit/"

    /**
     * System property that points every API host (baseUrl and the absolute URLs of ApiService) at
     * another server, e.g. `-Didphoto.api.host=http://127.0.0.1:8080` for the backend stand-in.
     * Without it the URLs stay as written.
     */
    const val API_HOST_PROPERTY = "idphoto.api.host"

    /**
     * Returns every response unchanged; a 403 only adds side effects.
     */
    val authInterceptor: Interceptor = Interceptor { chain ->
        handleForbidden(chain)
    }

    /**
     * Kotlin's default lazy is synchronized, so concurrent first uses still build one client.
     */
    val client: OkHttpClient by lazy {
        buildOkHttpClient()
    }

    // 403 时清除登录状态并提示
    private fun handleForbidden(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)

        // Login state is cleared before the caller receives the 403 response.
        if (response.code == 403) {
            logout()
            // Interceptors run on OkHttp's threads; a toast needs the main thread.
            Handler(Looper.getMainLooper()).post { ToastUtils.show("状态码 403") }
        }
        return response
    }

    private fun logout() {
        UserManager.clearLoginState()
    }

    /**
     * Returns an interceptor here, so the caller's ?.let always adds it.
     */
    private fun commonParamsInterceptor(): Interceptor? {
        return Interceptor { chain ->
            addCommonParams(chain)
        }
    }

    private fun createLoggingInterceptor(): Interceptor? {
        val loggingInterceptor = HttpLoggingInterceptor()
        // BODY logs the headers and full bodies of both requests and responses.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)

        return loggingInterceptor
    }

    fun createRetrofit(): Retrofit {

        // Every Retrofit built here uses the shared client, so its interceptors and timeouts apply
        // to all services.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()
    }

    /**
     * Rewrites scheme, host and port of every request when [API_HOST_PROPERTY] is set; read on
     * each request, so a server started later (tests) is reached too.
     */
    private fun hostInterceptor(): Interceptor = Interceptor { chain ->
        val request = chain.request()
        // A missing or unparsable property gives null, and the request goes out unchanged.
        val host = System.getProperty(API_HOST_PROPERTY)?.toHttpUrlOrNull()
        if (host == null) {
            chain.proceed(request)
        } else {
            val url = request.url.newBuilder().scheme(host.scheme).host(host.host).port(host.port).build()
            chain.proceed(request.newBuilder().url(url).build())
        }
    }

    private fun buildOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()

        // Added first, so logging and the 403 check see the rewritten URL.
        builder.addInterceptor(hostInterceptor())

        // A network interceptor runs after all application interceptors, so the logged request
        // does not show the headers it adds.
        commonParamsInterceptor()?.let { builder.addNetworkInterceptor(it) }

        createLoggingInterceptor()?.let { builder.addInterceptor(it) }

        // This is the last application interceptor, so logging wraps it and records the 403
        // response too.
        builder.addInterceptor(authInterceptor)

        builder.readTimeout(30, TimeUnit.SECONDS)
        builder.writeTimeout(30, TimeUnit.SECONDS)
        builder.connectTimeout(20, TimeUnit.SECONDS)


       // This client's own dispatcher holds the queued and running calls that cancelPendingCalls
       // cancels.
       builder.dispatcher(Dispatcher())



        return builder.build()
    }

    fun cancelPendingCalls() {
        // Reading client here builds it if it has not been built yet.
        client.dispatcher.cancelAll()
    }

    private  fun addCommonParams(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        val newRequestBuilder = originalRequest.newBuilder()

        // 添加公共参数，例如packageName，versionCode，channelName
        newRequestBuilder.header(
            "packageName",
            AppUtils.getPackageName(BaseApplication.context)
        )
        newRequestBuilder.header(
            "versionCode",
            "${AppUtils.getVersionCode(BaseApplication.context)}"
        )
        newRequestBuilder.header(
            "channelName",
            AppUtils.getChannel(BaseApplication.context)
        )
        // The logged-in user's session goes with every request.
        UserManager.token()?.let { newRequestBuilder.header("token", it) }

        val newRequest = newRequestBuilder.build()

        return chain.proceed(newRequest)
    }
}
