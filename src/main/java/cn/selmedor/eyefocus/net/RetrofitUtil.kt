package cn.selmedor.eyefocus.net

import cn.selmedor.eyefocus.tool.SPUtils
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import unnamed.ApiService

class RetrofitUtil {

    companion object {

        /**
         * Built on first use of the companion. It is replaced after login so the new token is
         * sent.
         */
        var retrofitService: ApiService = getService(Constant.base_url, ApiService::class.java)

        /**
         * The stored token is read here, when the service is built, and sent as the "token" header
         * with every request; callers build the service again after login.
         */
        fun <T> getService(baseUrl: String, cls: Class<T>): T {
            // Read once here. A token stored later is not sent until getService runs again.
            val token = SPUtils.getData("token", "") as String
            val client = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val request = chain.request().newBuilder()
                    // An empty token sends no header at all, rather than an empty one.
                    if (token.isNotEmpty()) {
                        request.header("token", token)
                    }
                    chain.proceed(request.build())
                }
                .build()
            // createSynchronous runs each call on the subscribing thread, so callers add
            // subscribeOn(Schedulers.io()).
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.createSynchronous())
                .build()
                .create(cls)
        }
    }
}
