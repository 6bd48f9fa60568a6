/*
 * A plain View that presents itself as a text editor so the soft keyboard can attach to it. When
 * an InputConnectionHelper has been set, the keyboard receives that helper as its input
 * connection, with plain text input and no fullscreen editing UI.
 */
package com.nortetec.play.localinput;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.nortetec.play.localinput.keyboard.InputConnectionHelper;

public class DeviceInputEditText extends View {

    private InputConnectionHelper connectionHelper;

    public DeviceInputEditText(Context context) {
        super(context);
    }

    public DeviceInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setConnectionHelper(InputConnectionHelper helper){
        this.connectionHelper = helper;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN;
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
        // The helper has to be set before the keyboard connects; without it the View default is
        // returned and typed text does not reach the helper.
        if(connectionHelper != null){
            return connectionHelper;
        }
        return super.onCreateInputConnection(outAttrs);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

}
