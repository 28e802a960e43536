/*
 * Exposes checkout inventory products through a nullable property that implementers supply.
 */
package software.pelterel.kindersicherung.ui.billing

import org.solovyev.android.checkout.Inventory

interface ProductsProvider {
    val products: Inventory.Products?
}
