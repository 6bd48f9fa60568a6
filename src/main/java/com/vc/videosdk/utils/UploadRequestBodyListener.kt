package com.vc.videosdk.utils

//上传进度监听：单个文件 / 分块文件
typealias UploadFileRequestBodyListener = VcFileUtilUploadFileRequestBodyClosure
typealias UploadBlockRequestBodyListener = VcFileUtilUploadFileRequestBodyClosure5x1
