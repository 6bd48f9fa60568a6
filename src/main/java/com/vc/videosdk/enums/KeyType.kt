/*
 * Maps five named keys to fixed integer codes, each entry overriding the abstract value getter.
 */
package com.vc.videosdk.enums

enum class KeyType {
    MENU {
        override val value: Int
            get() {
                return 187
            }
    },
    HOME {
        override val value: Int
            get() {
                return 3
            }
    },
    BACK {
        override val value: Int
            get() {
                return 4
            }
    },
    VOLUME_UP {
        override val value: Int
            get() {
                return 24
            }
    },
    VOLUME_DOWN {
        override val value: Int
            get() {
                return 25
            }
    };

    /**
     * Every entry must override this, so adding a constant without a getter fails to compile.
     */
    abstract val value: Int
}
