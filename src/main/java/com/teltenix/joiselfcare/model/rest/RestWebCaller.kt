/*
 * Wraps four form-encoded calls to the remote service (login, URL lookup, password reset and video
 * list) and reports each outcome as an event bus post instead of a return value. Each public
 * method builds a multipart form body, hands it to the lazily created API service and enqueues it.
 * The method therefore returns at once, and the result arrives later in a callback. A success
 * posts the parsed response object, while transport failures and non-2xx codes post a MessageEvent
 * with a short text. To see either outcome, callers must register a subscriber for both the
 * response type and MessageEvent on the bus they pass in.
 */
package com.teltenix.joiselfcare.model.rest

import android.util.Log

import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.model.entities.request.forgotpassword.ForgetPasswordRequest
import com.teltenix.joiselfcare.model.entities.request.login.LoginRequest
import com.teltenix.joiselfcare.model.entities.request.main.MainRequest
import com.teltenix.joiselfcare.model.entities.response.MessageEvent
import com.teltenix.joiselfcare.model.entities.response.forgotpassword.ForgetPasswordResponse
import com.teltenix.joiselfcare.model.entities.response.login.LoginResponse
import com.teltenix.joiselfcare.model.entities.response.login.ResponseJSON
import com.teltenix.joiselfcare.model.entities.response.main.MainResponse
import com.teltenix.joiselfcare.model.entities.response.video.VideoResponse
import com.google.gson.Gson

import okhttp3.MultipartBody

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RestWebCaller {

    private val mTag = RestWebCaller::class.java.simpleName
    /**
     * Built on first use from the shared Retrofit instance and then reused by every request made
     * through this caller, so constructing a RestWebCaller does no network setup.
     */
    private val mApiService: ApiInterface by lazy {
        ApiClient.getRetrofitInstance().create(ApiInterface::class.java)
    }

    /**
     * Used only by getAllUrls, to parse the stored login credentials.
     */
    private val mGson: Gson by lazy { Gson() }

    /**
     * Each of these four holds the last successful body of its kind and is assigned only inside a
     * success callback, so reading one before that callback has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mLoginResponse: LoginResponse
    private lateinit var mMainResponse: MainResponse
    private lateinit var mForgetPasswordResponse: ForgetPasswordResponse
    private lateinit var mVideoResponse: VideoResponse

    /***************************************************************
     * Method : createUserLogin
     * Purpose : Sends the login form and posts the result on the event bus
     ***************************************************************/
    fun createUserLogin(aLoginRequest: LoginRequest, aEventBus: EventBus?) {

        // Each request field except loginType is forced with !!, so a null username, password,
        // token, socialUserId or deviceToken throws NullPointerException here and nothing is sent.
        // loginType goes through a string template instead, so if it is nullable, a null is sent
        // as the text null.
        val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("username", aLoginRequest.username!!)
            .addFormDataPart("pass", aLoginRequest.password!!)
            .addFormDataPart("token", aLoginRequest.token!!)
            .addFormDataPart("login_type", "${aLoginRequest.loginType}")
            .addFormDataPart("social_user_id", aLoginRequest.socialUserId!!)
            .addFormDataPart("device_token", aLoginRequest.deviceToken!!).build()

        // enqueue runs the call asynchronously, so this method returns before any event is posted,
        // and one of the two callbacks below fires later for the call.
        mApiService.loginUser(aLoginRequest = requestBody).enqueue(object : Callback<LoginResponse> {
            // Reached for network errors and for responses that could not be read or converted;
            // HTTP error codes go to onResponse instead.
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                Log.e(mTag, t.message)
                // With a null bus the request still runs but the outcome is dropped, since every
                // post here uses a safe call.
                aEventBus?.post(MessageEvent("Service unavailable"))
            }

            override fun onResponse(
                call: Call<LoginResponse>,
                response: Response<LoginResponse>
            ) {

                // isSuccessful is true for codes 200 to 299, and this branch expects such a
                // response to carry a body, because !! throws when body() is null.
                if (response.isSuccessful) {
                    mLoginResponse = response.body()!!
                    aEventBus?.post(mLoginResponse)
                } else {
                    // Only 404 and 500 get their own text, so any other failing code, for example
                    // 401 or 503, falls to the generic message.
                    when (response.code()) {
                        404 -> {
                            aEventBus?.post(MessageEvent("Page not found."))
                        }
                        500 -> {
                            aEventBus?.post(MessageEvent("Server broken."))
                        }
                        else -> {
                            aEventBus?.post(MessageEvent("Unknown error occured."))
                        }
                    }
                }
            }
        })
    }

    /***************************************************************
     * Method : getAllUrls
     * Purpose : Requests the URLs for the stored user and posts the result on the event bus
     ***************************************************************/
    fun getAllUrls(aMainRequest: MainRequest, aEventBus: EventBus?) {

        // Reads the saved login credentials as JSON and parses them into ResponseJSON. This call
        // needs credentials stored under LOGIN_CREDENTIALS beforehand with a non-null id;
        // otherwise json.id!! throws before any request is sent.
        val json =
            mGson.fromJson(SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.LOGIN_CREDENTIALS, ""), ResponseJSON::class.java)

        // The form carries a fixed token value and the stored user id.
        val requestBodyMultipart = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("token", "QUNORVNKT0k=")
            .addFormDataPart("userID", json.id!!).build()

        mApiService.getAllUrl(aMainRequest = requestBodyMultipart)
            .enqueue(object : Callback<MainResponse> {
                override fun onFailure(call: Call<MainResponse>, t: Throwable) {
                    Log.e(mTag, t.message)
                    aEventBus?.post(MessageEvent("Service unavailable"))
                }

                override fun onResponse(
                    call: Call<MainResponse>,
                    response: Response<MainResponse>
                ) {
                    // Handled like login: the parsed body is kept in mMainResponse and posted, and
                    // error codes map to the same three messages.
                    if (response.isSuccessful) {
                        mMainResponse = response.body()!!
                        aEventBus?.post(mMainResponse)
                    } else {
                        when (response.code()) {
                            404 -> {
                                aEventBus?.post(MessageEvent("Page not found."))
                            }
                            500 -> {
                                aEventBus?.post(MessageEvent("Server broken."))
                            }
                            else -> {
                                aEventBus?.post(MessageEvent("Unknown error occured."))
                            }
                        }
                    }
                }
            })
    }

    /***************************************************************
     * Method : userForgotPassword
     * Purpose : Sends the forgot password form and posts the result on the event bus
     ***************************************************************/
    fun userForgotPassword(aForgetPasswordRequest: ForgetPasswordRequest, aEventBus: EventBus?) {

        // Only the token and username are sent, and either being null throws here before the call
        // is enqueued.
        val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("token", aForgetPasswordRequest.token!!)
            .addFormDataPart("username", aForgetPasswordRequest.username!!)
            .build()

        mApiService.forgetPasswordUser(aForgetPasswordRequest = requestBody)
            .enqueue(object : Callback<ForgetPasswordResponse> {
                override fun onFailure(call: Call<ForgetPasswordResponse>, t: Throwable) {
                    Log.e(mTag, t.message)
                    aEventBus?.post(MessageEvent("Service unavailable"))
                }

                override fun onResponse(
                    call: Call<ForgetPasswordResponse>,
                    response: Response<ForgetPasswordResponse>
                ) {
                    // A posted ForgetPasswordResponse only means the HTTP call returned 2xx;
                    // whatever result the body itself describes is left for the subscriber to
                    // read.
                    if (response.isSuccessful) {
                        mForgetPasswordResponse = response.body()!!
                        aEventBus?.post(mForgetPasswordResponse)
                    } else {
                        when (response.code()) {
                            404 -> {
                                aEventBus?.post(MessageEvent("Page not found."))
                            }
                            500 -> {
                                aEventBus?.post(MessageEvent("Server broken."))
                            }
                            else -> {
                                aEventBus?.post(MessageEvent("Unknown error occured."))
                            }
                        }
                    }
                }
            })
    }

    /***************************************************************
     * Method : getAllVideos
     * Purpose : Requests the video list and posts the result on the event bus
     ***************************************************************/
    fun getAllVideos(aMainRequest: MainRequest, aEventBus: EventBus?) {
        Log.e("EVENT BUS OBJ", aEventBus.toString())
        // Unlike the other requests, this form holds just the fixed token with no user id, so the
        // video list is requested without reading any stored credentials.
        val requestBodyMultipart = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("token", "QUNORVNKT0k=")
            .build()

        mApiService.getAllVideos(aVideoRequest = requestBodyMultipart)
            .enqueue(object : Callback<VideoResponse> {
                override fun onFailure(call: Call<VideoResponse>, t: Throwable) {
                    Log.e(mTag, t.message)
                    aEventBus?.post(MessageEvent("Service unavailable"))
                }

                override fun onResponse(
                    call: Call<VideoResponse>,
                    response: Response<VideoResponse>
                ) {
                    // Follows the same success and error-code handling as the other three calls,
                    // with the body stored in mVideoResponse.
                    if (response.isSuccessful) {
                        mVideoResponse = response.body()!!
                        // The whole body is logged through its toString before posting, so the log
                        // shows whatever VideoResponse's toString produces.
                        Log.e("LIST",mVideoResponse.toString())
                        aEventBus?.post(mVideoResponse)
                    } else {
                        when (response.code()) {
                            404 -> {
                                aEventBus?.post(MessageEvent("Page not found."))
                            }
                            500 -> {
                                aEventBus?.post(MessageEvent("Server broken."))
                            }
                            else -> {
                                aEventBus?.post(MessageEvent("Unknown error occured."))
                            }
                        }
                    }
                }
            })
    }
}
