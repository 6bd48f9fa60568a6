/*
 * Wraps the platform input connection so that soft-keyboard input reaches a ConnectionListener as
 * text and key codes. Composing and committed text is held in composingText, and sendText flushes
 * it on commit, on every key-down and when composition finishes; a flush clears the buffer so the
 * same text is not forwarded twice. Key-down events and single-character backspaces are forwarded
 * as key codes. The listener may be absent, and every forward checks it for null.
 */
package com.nortetec.play.localinput.keyboard;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;

import com.baidu.armvm.log.BLog;
import com.nortetec.play.localinput.DeviceInputEditText;

public class InputConnectionHelper extends BaseInputConnection {

    private static final String TAG = "InputConnection";
    //输入联想候选词
    private String composingText = null;
    /**
     * Receives forwarded text and key codes; null means input is only logged and buffered.
     */
    private ConnectionListener mConnectionListener;

    public InputConnectionHelper(DeviceInputEditText targetView, boolean fullEditor) {
        super(targetView, fullEditor);
    }

    public ConnectionListener getConnectionListener() {
        return mConnectionListener;
    }

    public void setConnectionListener(ConnectionListener listener) {
        mConnectionListener = listener;
    }

    public void removeConnectionListener() {
        mConnectionListener = null;
    }

    /**
     * 将在输入法中输入的文本设置为组合文本
     * 例如：在中文输入法中输入拼音，输入法会显示与拼音对应的候选汉字，
     * 而拼音就会作为组合文本，接下来对候选文字的选择会触发commitText方法，
     * 表示选择的文字正式输入到文本框中，而拼音的组合文本被清空
     *
     * @param text 已经输入的字符
     */
    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        super.setComposingText(text, newCursorPosition);
        BLog.d(TAG, "setComposingText:" + text.toString() + "  newCursorPosition:" + newCursorPosition);
        // The newest composing text replaces the previous one but is not sent until a commit,
        // key-down or finish triggers sendText.
        composingText = text.toString();
        return true;
    }

    /**
     * 记录提交的文本并立即发送出去
     *
     * @param text              新的文本
     * @param newCursorPosition 新的指针位置
     */
    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        super.commitText(text, newCursorPosition);
        // Committed text overwrites any pending composing text, so only the committed string is
        // forwarded.
        composingText = text.toString();
        BLog.d(TAG, "newCursorPosition: text:" + composingText + " newCursorPosition" + newCursorPosition);
        sendText();
        return true;
    }

    /**
     * 监听键盘的事件
     *
     * @param event 监听的按键事件
     */
    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        super.sendKeyEvent(event);
        BLog.d(TAG, "sendKeyEvent:action " + event.getAction() + " event code " + event.getKeyCode());
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Pending text is flushed first so the listener sees it before the key code.
            sendText();
            if (mConnectionListener != null) {
                mConnectionListener.sendKeyEvent(event.getKeyCode());
            }
        }
        return true;
    }

    /**
     * 监听键盘退格键
     */
    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        BLog.d(TAG, "deleteSurroundingText beforeLength=" + beforeLength + " afterLength=" + afterLength);
        // The view's text is not edited here; only a plain one-character backspace (before 1,
        // after 0) is forwarded as KEYCODE_DEL, and other lengths are ignored.
        if (beforeLength == 1 && afterLength == 0) {
            if (mConnectionListener != null) {
                mConnectionListener.sendKeyEvent(KeyEvent.KEYCODE_DEL);
            }
        }
        return true;
    }

    @Override
    public boolean finishComposingText() {
        super.finishComposingText();
        BLog.d(TAG, "finishComposingText:" + composingText);
        sendText();
        return false;
    }

    /**
     * Text is cleared only after it is sent; with no listener set, it stays buffered until a later
     * call finds one.
     */
    private void sendText() {
        if (!TextUtils.isEmpty(composingText) && mConnectionListener != null) {
            mConnectionListener.commitText(composingText, 1);
            composingText = null;
        }
    }

}
