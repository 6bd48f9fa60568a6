/*
 * Reports preview operation results with a type, and receives Bitmap images separately.
 */
package com.vc.videosdk.custom

import android.graphics.Bitmap

interface PreviewOperatorListener {
    fun operatorResult(requestId:String, instanceId:String, code: Int, type : String, message : String)
    fun previewData(bitmap: Bitmap)
}
