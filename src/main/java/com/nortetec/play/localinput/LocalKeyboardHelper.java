/*
 * Connects the soft keyboard to a KeyboardInputCallback. The constructor wraps the given view in
 * an InputConnectionHelper and registers itself as that helper's listener. showLocalKeyboard
 * attaches the helper to the view, focuses the view and asks InputMethodManager to show the
 * keyboard. Committed text is forwarded as a String, and only Delete and Enter key events reach
 * the callback.
 */
package com.nortetec.play.localinput;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.nortetec.play.localinput.keyboard.ConnectionListener;
import com.nortetec.play.localinput.keyboard.InputConnectionHelper;

public class LocalKeyboardHelper implements ConnectionListener {

    private DeviceInputEditText etCustomInput;
    private InputConnectionHelper inputHelper;
    private KeyboardInputCallback keyboardInputCallback;


    public LocalKeyboardHelper(DeviceInputEditText editText, KeyboardInputCallback callback) {
        this.etCustomInput = editText;
        this.keyboardInputCallback = callback;
        inputHelper = new InputConnectionHelper(editText, false);
        inputHelper.setConnectionListener(this);
    }

    public void showLocalKeyboard() {
        // The helper is attached before focus is requested so that onCreateInputConnection returns
        // it when the keyboard connects.
        etCustomInput.setConnectionHelper(inputHelper);
        etCustomInput.requestFocus();
        showSoftInput(etCustomInput);
    }

    public void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The view is made focusable first because a view without focus cannot receive the
            // soft keyboard.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    public void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the view's window token, so it needs the view to be attached to a window.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void commitText(CharSequence charSequence, int newCursorPosition) {
        if(keyboardInputCallback != null){
            // charSequence is converted with toString, so a null value would throw.
            keyboardInputCallback.commitText(charSequence.toString());
        }
    }

    @Override
    public void sendKeyEvent(int keyCode) {
        // Key codes other than Delete and Enter are dropped here.
        if(keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_ENTER){
            if(keyboardInputCallback != null){
                keyboardInputCallback.sendKeyEvent(keyCode);
            }
        }
    }


    public interface KeyboardInputCallback{
        void commitText(String str);
        void sendKeyEvent(int keyCode);
    }

}
