/*
 * Declares the upload calls: a PUT sending a request body under ip and filename queries, and a
 * POST to the complete path for a filename.
 */
package com.vc.videosdk.net

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface UploadFileService {
    @PUT("/service/upload")
    fun uploadFile(
        @Query("ip") ip:String,
        @Query("filename") filename:String,
        @Body body: RequestBody
    ): Call<ResponseBody>

    @POST("/service/upload/complete")
    fun uploadComplete(
        @Query("filename") filename:String,
    ): Call<ResponseBody>

}
