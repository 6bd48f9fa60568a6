/*
 * Two keyboard modes, LOCAL and CLOUD, each exposing a fixed integer value, 1 or 2.
 */
package com.vc.videosdk.enums

enum class KeyboardType {
    LOCAL {
        override val value: Int
            get() {
                return 1
            }
    },
    CLOUD {
        override val value: Int
            get() {
                return 2
            }
    };

    abstract val value: Int
}
