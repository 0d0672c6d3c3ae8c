package com.teltenix.joiselfcare.model.rest

import android.os.Handler
import android.os.Looper
import com.teltenix.joiselfcare.framework.utils.Constants
import com.google.gson.GsonBuilder
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient {

    companion object {

        /**
         * The API is asked on Constants.baseUrl, the portal's host, because the user id it returns
         * is put into the portal URLs built on that host. The system property "api.base.url"
         * points it at another server, such as a local one for runs and tests.
         */
        private val mRetrofit: Retrofit by lazy {
            val booleanAdapter = BooleanAdapter()
            val gson = GsonBuilder()
                .registerTypeAdapter(Boolean::class.javaObjectType, booleanAdapter)
                .registerTypeAdapter(Boolean::class.javaPrimitiveType, booleanAdapter)
                .create()
            Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url") ?: Constants.baseUrl!!)
                .addConverterFactory(GsonConverterFactory.create(gson))
                // Answers reach the event bus on the main thread, where their handlers touch views.
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .build()
        }

        fun getRetrofitInstance(): Retrofit = mRetrofit
    }
}
