package com.evrato.adder.net

import ab.r_2
import ab.t_2

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.evrato.idphoto.base.BaseApplication
import com.evrato.idphoto.viewModel.UserManager

import httpclient.RequestDispatcher

import idphoto.util.AppUtils
import idphoto.util.ToastUtils

import java.util.concurrent.TimeUnit

import okhttp3.g
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object RetrofitUtils {

    val baseUrl = "https://picture-api.example/picture-edit/"


    val authInterceptor: g = g { chain ->
        handleForbidden(chain)
    }

    /**
     * Built once on first use; createRetrofit and cancelPendingCalls share this one instance.
     */
    val client: r_2 by lazy {
        buildOkHttpClient()
    }

    // 403 时清除登录状态并提示
    private fun handleForbidden(chain: g.a_2): t_2 {
        val request = chain.request()
        val response = chain.a(request)

        if (response.k() == 403) {
            logout()
            ToastUtils.show("状态码 403")
        }
        // The 403 response is still returned after logout, so the caller sees the failure too.
        return response
    }

    private fun logout() {
        UserManager.clearLoginState()
    }

    private fun commonParamsInterceptor(): g? {
        val commonInterceptor: g= g { chain ->
            addCommonParams(chain)
        }
        return commonInterceptor
    }

    private fun createLoggingInterceptor(): g? {
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.c(HttpLoggingInterceptor.Level.BODY)

        return loggingInterceptor
    }

    fun createRetrofit(): Retrofit {

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()
    }

    private fun buildOkHttpClient(): r_2 {
        val builder = r_2.a_2()

        // The ?.let calls skip a null interceptor, but both shown factories always return one.
        commonParamsInterceptor()?.let { builder.b(it) }

        createLoggingInterceptor()?.let { builder.a(it) }

        builder.a(authInterceptor)

        builder.P(30, TimeUnit.SECONDS)
        builder.S(30, TimeUnit.SECONDS)
        builder.e(20, TimeUnit.SECONDS)


       builder.f(RequestDispatcher())



        return builder.c()
    }

    fun cancelPendingCalls() {
        val dispatcher = client.o()
        // Only a RequestDispatcher gets cancelAll; with any other dispatcher nothing is cancelled
        // here.
        if (dispatcher is RequestDispatcher) {
            dispatcher.cancelAll()
        }
    }

    private  fun addCommonParams(chain: g.a_2): t_2 {
        val originalRequest = chain.request()

        val newRequestBuilder = originalRequest.h()

        // 添加公共参数，例如packageName，versionCode，channelName
        newRequestBuilder.a(
            "packageName",
            AppUtils.getPackageName(BaseApplication.context)
        )
        // The version code is sent as its string form, so 12 becomes "12".
        newRequestBuilder.a(
            "versionCode",
            "${AppUtils.getVersionCode(BaseApplication.context)}"
        )
        newRequestBuilder.a(
            "channelName",
            AppUtils.getChannelName(BaseApplication.context)
        )

        val newRequest = newRequestBuilder.b()

        return chain.a(newRequest)
    }
}
