/*
 * Retrofit declarations for four calls that all POST to the same index.php endpoint, where the
 * option and task query parameters pick the operation. The defaults let callers pass only the
 * request body, and each returns a Call that still has to be executed or enqueued.
 */
package com.teltenix.joiselfcare.model.rest

import com.teltenix.joiselfcare.model.entities.response.forgotpassword.ForgetPasswordResponse
import com.teltenix.joiselfcare.model.entities.response.login.LoginResponse
import com.teltenix.joiselfcare.model.entities.response.main.MainResponse
import com.teltenix.joiselfcare.model.entities.response.video.VideoResponse
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiInterface {

    /**
     * The body is a prebuilt OkHttp RequestBody, so its encoding is left to the caller.
     */
    @POST("index.php")
    fun loginUser(@Query("option") option: String = "com_acnapi",
                  @Query("task") task: String = "login",
                  @Body aLoginRequest: RequestBody): Call<LoginResponse>

    @POST("index.php")
    fun forgetPasswordUser(@Query("option") option: String = "com_acnapi",
                           @Query("task") task: String = "forgotPassword",
                           @Body aForgetPasswordRequest: RequestBody): Call<ForgetPasswordResponse>

    @POST("index.php")
    fun getAllUrl(@Query("option") option: String = "com_acnapi",
                  @Query("task") task: String = "getUrl",
                  @Body aMainRequest: RequestBody): Call<MainResponse>

    /**
     * Overriding task here would send the body to another operation while still parsing the reply
     * as VideoResponse.
     */
    @POST("index.php")
    fun getAllVideos(@Query("option") option: String = "com_acnapi",
                     @Query("task") task: String = "appVideos",
                     @Body aVideoRequest: RequestBody): Call<VideoResponse>

}
