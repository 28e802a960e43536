/*
 * Constant view identifiers for the camera preview and the viewfinder; never instantiated.
 */
package me.dm7.barcodescanner.zxing;

public final class R$id {
    public static final int camera_preview = 2131296378;
    public static final int view_finder_view = 2131296792;

    private R$id() {
    }
}
