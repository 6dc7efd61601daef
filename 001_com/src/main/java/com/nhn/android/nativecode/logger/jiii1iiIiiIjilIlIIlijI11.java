package com.nhn.android.nativecode.logger;

/**
 * Call target of a string decoder, which hides strings from a reader. It stays empty on purpose:
 * only the member the decoder calls, returning nothing useful.
 */
public class jiii1iiIiiIjilIlIIlijI11 {
    public Object IlIIII1ilIjjl1Ii1IjIi1I() {
        return null;
    }
}
