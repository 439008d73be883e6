package api

import com.evrato.idphoto.bean.JsonBean

import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * Sends a text to the feedback endpoint (the deregistration request of MineFragment goes this way).
 */
interface BaseApi {
    @PUT("feedback/save")
    suspend fun saveFeedback(
        @Query("content") content: String,
        @Query("contactUs") contact: String
    ): JsonBean<String>
}
