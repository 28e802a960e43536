/*
 * Holds the identifier of the single layout resource; the class cannot be instantiated.
 */
package me.dm7.barcodescanner.zxing;

public final class R$layout {
    public static final int merge_camera_preview_view_finder = 2131492981;

    private R$layout() {
    }
}
