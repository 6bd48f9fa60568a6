package com.nortetec.commonplaysdk;

/**
 * Resource acquisition
 */
public final class R {
    private R() {}
}
