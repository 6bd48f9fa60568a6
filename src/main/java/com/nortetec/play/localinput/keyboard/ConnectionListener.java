/*
 * Receives committed text and key codes forwarded from an input connection.
 */
package com.nortetec.play.localinput.keyboard;

public interface ConnectionListener {

    void commitText(CharSequence text, int newCursorPosition);

    void sendKeyEvent(int code);
}
