/*
 * Constant identifiers for the viewfinder border's length and width integer resources; not
 * instantiable.
 */
package me.dm7.barcodescanner.zxing;

public final class R$integer {
    public static final int viewfinder_border_length = 2131361813;
    public static final int viewfinder_border_width = 2131361814;

    private R$integer() {
    }
}
