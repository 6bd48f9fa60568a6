/*
 * Empty subclass exposing CoreSdkCallback under this package's name.
 */
package com.nortetec.commonplaysdk;

import com.nortetec.coresdk.CoreSdkCallback;

public abstract class PlaySdkCallbackInterfaceV2 extends CoreSdkCallback {
}
