/*
 * Four quality presets, each returning a fixed integer through the abstract value getter, falling
 * from 2800 for SUPER_DEFINITION to 800 for SMOOTH.
 */
package com.vc.videosdk.enums

enum class VideoQuality {
    SUPER_DEFINITION {
        override val value: Int
            get() {
                return 2800
            }
    },
    HIGH_DEFINITION {
        override val value: Int
            get() {
                return 2200
            }
    },
    STANDARD_DEFINITION {
        override val value: Int
            get() {
                return 1500
            }
    },
    SMOOTH {
        override val value: Int
            get() {
                return 800
            }
    };

    abstract val value: Int
}
