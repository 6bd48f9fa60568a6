/*
 * Callback contract reporting a change of a given type from a fragment.
 */
package com.vellara.ysj.ui.fragment;

import androidx.fragment.app.Fragment;

public interface OnMessageListener {
    void onChange(int type, Fragment instance);
}
