package com.vc.videosdk;

/**
 * <p>
 * 资源ID
 * </p>
 */
public final class R {

    private R() {
    }

}
