/*
 * Builds and holds the Retrofit proxies for ServiceApi: one keeps each method's own HTTP verb, and
 * the other forces every request to GET. Both are created lazily in the companion object and share
 * the same base URL, Gson converter and LiveData call adapter. Each OkHttp client first logs
 * traffic, then stamps each outgoing request with JSON, device and bearer-token headers read from
 * the "evrovio" preferences. Callers reach either proxy through getServiceApi on the shared
 * RetrofitClient instance.
 */
package com.evrovio.pet.network

import android.util.Log
import com.evrovio.pet.base.Constants
import com.evrovio.pet.bean.UserInfoBean
import com.xuexiang.xutil.data.SPUtils
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient {

    /**
     * Both proxies live in the companion, so every RetrofitClient instance hands out the same
     * objects; for example, getServiceApi(true) yields serviceApiGET.
     */
    fun getServiceApi(isGet:Boolean):ServiceApi{
        return if(isGet) serviceApiGET else serviceApi
    }

    companion object{
        private lateinit var client: RetrofitClient

        /**
         * Creates the RetrofitClient on first read and returns that same instance afterwards; it
         * holds no state of its own.
         */
        val retrofitClient : RetrofitClient
            get() {
                if(!this::client.isInitialized){
                    client = RetrofitClient()
                }
                return client
            }

        /**
         * The lazy block runs once, on first use, and the built proxy is reused for all later
         * calls.
         */
        val serviceApi: ServiceApi by lazy{
            Retrofit.Builder()
                .baseUrl(Constants.server("https://backend.example/api/mina/"))
                .client(OkHttpClient.Builder()
                    .addInterceptor(
                        HttpLoggingInterceptor {
                            // Level.BODY writes full request and response bodies to logcat under
                            // the tag httptest. This interceptor is added before the header
                            // interceptor, so the request it logs does not yet carry those
                            // headers.
                            Log.i("httptest",it)
                        }.setLevel(HttpLoggingInterceptor.Level.BODY)
                    )
                    .addInterceptor(object : Interceptor{
                        override fun intercept(chain: Interceptor.Chain): Response {
                            // Preferences are read on every request rather than once at build
                            // time, so a token saved after login applies to the next call without
                            // rebuilding the proxy.
                            val userInfoBean = SPUtils.getObject(SPUtils.getSharedPreferences("evrovio"),"userInfo",UserInfoBean::class.java)
                            // With no stored user info or a null token, the Authorization header
                            // is still sent, as "Bearer " with nothing after it.
                            val access_token = userInfoBean?.access_token ?: ""
                            val md5 = SPUtils.getString(SPUtils.getSharedPreferences("evrovio"),"md5","")
                            val request = chain.request()
                                .newBuilder()
                                .addHeader("Content-Type", "application/json")
                                .addHeader("Device-Origin", "3")
                                .addHeader("Device-Token", md5)
                                .addHeader("Authorization", "Bearer $access_token")
                                .build()

                            return chain.proceed(request)
                        }

                    })
                    .build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(LiveDataCallAdapterFactory())
                .build()
                .create(ServiceApi::class.java)
        }

        // Same as serviceApi, but every request is sent as GET
        val serviceApiGET: ServiceApi by lazy {
            Retrofit.Builder()
                .baseUrl(Constants.server("https://backend.example/api/mina/"))
                .client(
                    OkHttpClient.Builder()
                        .addInterceptor(
                            HttpLoggingInterceptor {
                                Log.i("httptest", it)
                            }.setLevel(HttpLoggingInterceptor.Level.BODY)
                        )
                        .addInterceptor(object : Interceptor {
                            override fun intercept(chain: Interceptor.Chain): Response {
                                val userInfoBean = SPUtils.getObject(
                                    SPUtils.getSharedPreferences("evrovio"),
                                    "userInfo",
                                    UserInfoBean::class.java
                                )
                                val access_token =
                                    userInfoBean?.access_token ?: ""
                                val md5 = SPUtils.getString(
                                    SPUtils.getSharedPreferences("evrovio"),
                                    "md5",
                                    ""
                                )
                                // Calling get() on the builder switches the method to GET and
                                // drops any body. A @Body method such as acceptPrice therefore
                                // reaches the server with no payload, and orderDetail's POST goes
                                // out as a GET that keeps its id query.
                                val request = chain.request()
                                    .newBuilder()
                                    .addHeader("Content-Type", "application/json")
                                    .addHeader("Device-Origin", "3")
                                    .addHeader("Device-Token", md5)
                                    .addHeader("Authorization", "Bearer $access_token")
                                    .get()
                                    .build()

                                return chain.proceed(request)
                            }

                        })
                        .build()
                )
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(LiveDataCallAdapterFactory())
                .build()
                .create(ServiceApi::class.java)
        }
    }


}
