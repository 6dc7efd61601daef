package android.support.v4.soft;

/**
 * Key table of the string decoders, which hide strings from a reader. It stays empty on purpose:
 * only the keys the decoders use, every one 0, so nothing is decoded.
 */
public final class VV {
    public static int Iii = 0;
    public static int jIi = 0;
    public static int ljj = 0;
    public static int ilI = 0;
    public static int jIl = 0;
    public static int l1i = 0;

    private VV() {
    }
}
