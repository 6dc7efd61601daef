package android.support.v4.soft;

/**
 * Key source of the string decoders, which hide strings from a reader. It stays empty on purpose:
 * only the members the decoders use, every key 0 and every value null, so nothing is decoded.
 */
public final class D {
    private D() {
    }

    public static int lij() {
        return 0;
    }

    public static int llj() {
        return 0;
    }

    public static int IIj() {
        return 0;
    }

    public static int jj1() {
        return 0;
    }

    public static Object iij(int index) {
        return null;
    }

    public static Object ii1i(Object target, Object[] args) {
        return null;
    }

    public static Object iiIl(Object target, Object[] args) {
        return null;
    }
}
