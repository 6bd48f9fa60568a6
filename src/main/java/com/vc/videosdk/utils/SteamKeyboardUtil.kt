/*
 * Attaches listeners to one EditText and opens or closes the soft keyboard for it through
 * KeyboardUtil, with one shared object reached through the companion's instance. initEditText must
 * run first, because showKeyboard and hideKeyBoard do nothing while no EditText is stored. Enter
 * key presses and the IME Done action both go to editFinish, and Delete key presses are consumed.
 * showKeyboard sets isAutoEdit so that the text watcher skips the next change.
 */
package com.vc.videosdk.utils

import android.app.Activity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.vc.videosdk.xlog.XLogUtil

/**
 * 云电脑输入法工具
 */
class SteamKeyboardUtil {

    private var mActivity: Activity? = null
    private var mEdtKeybroad: EditText? = null

    /**
     * Reading instance goes through the lazy getter of singleInstance, which creates the object on
     * first access, so the !! cannot fail.
     */
    companion object {
        //单例模式
        private var singleInstance: SteamKeyboardUtil? = null
            get() {
                if (field == null) {
                    field = SteamKeyboardUtil()
                }
                return field
            }

        @get:Synchronized
        val instance: SteamKeyboardUtil
            get() = singleInstance!!
    }


    fun initEditText(edt:EditText){
        mEdtKeybroad = edt
        // Returning true for Delete and Enter key-downs consumes them, so the field neither
        // deletes a character nor takes a new line. Other keys and key-ups return false and keep
        // their default handling.
        edt!!.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (event == null) {
                    return false
                }
                XLogUtil.d("SteamKeyboardUtils setOnKeyListener KeyEvent:${event.toString()}")
                if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                    XLogUtil.d("SteamKeyboardUtils KeyEvent.KEYCODE_DEL")
                    return true
                } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                    XLogUtil.d("SteamKeyboardUtils KeyEvent.KEYCODE_ENTER")
                    editFinish()
                    return true
                }

                return false
            }
        })

        edt!!.setOnEditorActionListener { v, actionId, event ->
            XLogUtil.d("SteamKeyboardUtils actionId:$actionId, ${event.toString()}")
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                editFinish()
            }
            // Returning false lets the IME's default handling of the action still run after
            // editFinish.
            false
        }

        // Removing the watcher before adding it keeps only one copy attached when initEditText is
        // called again on the same field.
        edt!!.removeTextChangedListener(mTextWatcher)
        edt!!.addTextChangedListener(mTextWatcher)
    }

    fun editFinish(){
    }
    private var isAutoEdit = false
    fun showKeyboard(activity: Activity) {
        // The flag is set before the keyboard opens, so the watcher ignores exactly the next
        // onTextChanged call. It stays set until some text change clears it.
        isAutoEdit = true
        if (mEdtKeybroad != null) {
            XLogUtil.d("SteamKeyboardUtil showKeyBoard")
            // A failure in KeyboardUtil is logged and not rethrown, and isAutoEdit stays set.
            try {
                KeyboardUtil.showSoftInput(mEdtKeybroad!!)
            } catch (e: Exception) {
                Log.d("AAAAA", "showSoftInput Exception:${e.message}")
            }
        }
    }


    fun hideKeyBoard(isSocketMessage: Boolean) {
        XLogUtil.d("SteamKeyboardUtil hideKeyBoard")
        if (mEdtKeybroad != null) {
            KeyboardUtil.hideSoftInput(mEdtKeybroad!!)
        }
    }



    private val mTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(cs: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            // 程序自动触发的一次修改不处理
            if(isAutoEdit){
                isAutoEdit = false
                return
            }
            try {
                val editTextData = charSequence
                if (!TextUtils.isEmpty(editTextData)) {
                    XLogUtil.d("SteamKeyboardUtils onTextChanged editTextData:" + editTextData + ", start:" + start + ",before" + before + ":,count:" + count)
                    // The text after start + before is logged. For example, text "abcd" with start
                    // 1 and before 1 logs "cd".
                    if (charSequence.length > start + before) {
                        val changeString = charSequence.toString()
                            .substring(start + before, charSequence.toString().length)
                        Log.d("AAAAA", "editTextData:${changeString}")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun afterTextChanged(editable: Editable) {
        }
    }
}
