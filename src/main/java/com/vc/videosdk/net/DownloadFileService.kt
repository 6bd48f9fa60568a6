/*
 * Declares Retrofit calls on one download path: a POST whose body is streamed, the same POST with
 * its body fully buffered, and a GET returning file metadata decoded into FileMessageBean.
 */
package com.vc.videosdk.net

import com.vc.videosdk.net.bean.FileMessageBean
import java.util.HashMap
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming

interface DownloadFileService {
    @Streaming
    @POST("/service/download")
    fun downloadFile(
        @HeaderMap mapHead: HashMap<String, String>,
        @Query("ip") ip:String,
        @Body map: HashMap<String, Any>
    ): Call<ResponseBody>

    @POST("/service/download")
    fun downloadSmallFile(
        @HeaderMap mapHead: HashMap<String, String>,
        @Query("ip") ip:String,
        @Body map: HashMap<String, Any>
    ): Call<ResponseBody>

    @GET("/service/download")
    fun getDownloadFileMsg(
        @HeaderMap mapHead: HashMap<String, String>,
        @Query("ip") ip:String,
        @Query("file_path") filePath: String
    ): Call<FileMessageBean>
}
