/*
 * Builds Retrofit services over OkHttp with Gson conversion: an upload service is created fresh on
 * each call, with a RequestInterceptor carrying that call's headers, while the download service is
 * built once and cached in a shared field until reset. Both clients use 60-second connect, read
 * and write timeouts, no overall call timeout, no retry on connection failure and no redirects.
 */
package com.vc.videosdk.net

import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {


    fun getUploadFileService(
        baseUrl: String,
        authorization: String,
        requestId: String,
        offset: String,
        uploadType: String
    ): UploadFileService {
        val okHttpClient = OkHttpClient.Builder()
            .callTimeout(0, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)//连接超时时间
            .readTimeout(60, TimeUnit.SECONDS)//读取超时时间
            .writeTimeout(60, TimeUnit.SECONDS)//写入超时时间
            .retryOnConnectionFailure(false)
            .followRedirects(false)
            .addInterceptor(RequestInterceptor(authorization, requestId, offset, uploadType))
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
        return retrofit.create(UploadFileService::class.java)
    }

    private const val BASE_URL = "http://192.168.204.64:44912"
    var downloadFileService: DownloadFileService? = null

    /**
     * Returns the cached instance whenever one exists, so baseUrl only takes effect on the first
     * call or the first call after resetDownloadFileService.
     */
    fun getDownloadService(baseUrl: String): DownloadFileService {
        if (null == downloadFileService) {
            val dispatcher = Dispatcher()
            // Allows up to 10 concurrent requests in total, matched by a pool that keeps 10 idle
            // connections for 5 minutes.
            dispatcher.maxRequests = 10
            val okHttpClient = OkHttpClient.Builder()
                .callTimeout(0, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)//连接超时时间
                .readTimeout(60, TimeUnit.SECONDS)//读取超时时间
                .writeTimeout(60, TimeUnit.SECONDS)//写入超时时间
                .retryOnConnectionFailure(false)//连接失败后是否重新连接
                .followRedirects(false)//是否接受重定向
                .connectionPool(ConnectionPool(10, 5, TimeUnit.MINUTES))
                .dispatcher(dispatcher)
                .build()
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build()
            downloadFileService = retrofit.create(DownloadFileService::class.java)
        }
        return downloadFileService!!
    }

    /**
     * Clearing the field makes the next getDownloadService build a new client with the baseUrl it
     * is given.
     */
    fun resetDownloadFileService() {
        downloadFileService = null
    }


}
