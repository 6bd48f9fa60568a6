package com.vc.videosdk.utils

import android.view.View
import com.blankj.utilcode.util.KeyboardUtils

object KeyboardUtil {
    fun showSoftInput(view: View) {
        KeyboardUtils.showSoftInput(view)
    }

    fun hideSoftInput(view: View) {
        KeyboardUtils.hideSoftInput(view)
    }
}
