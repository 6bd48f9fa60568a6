/*
 * Callback reporting a request's result code, message and data for an instance.
 */
package com.vc.videosdk.custom

interface OperatorListener {
        fun operatorResult(
            requestId: String,
            instanceId: String,
            code: Int,
            message: String,
            data: String
        )
}
