/*
 * Holds one static method that always returns a fixed integer.
 */
package com.caldetia.etc;

class AdInfo$1 {
    public static int getConstantValue() {
        return 13721568;
    }
}
