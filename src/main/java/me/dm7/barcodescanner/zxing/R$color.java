/*
 * Constant resource identifiers for three viewfinder colors; the private constructor keeps the
 * class from being instantiated.
 */
package me.dm7.barcodescanner.zxing;

public final class R$color {
    public static final int viewfinder_border = 2131100184;
    public static final int viewfinder_laser = 2131100185;
    public static final int viewfinder_mask = 2131100186;

    private R$color() {
    }
}
