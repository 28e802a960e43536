/*
 * Helpers over the Checkout library inventory: two checks for owned subscriptions and a lookup of
 * a SKU by its code.
 */
package software.pelterel.kindersicherung.util

import org.solovyev.android.checkout.Inventory
import org.solovyev.android.checkout.Sku
import software.pelterel.kindersicherung.prefs.ChildSettings

object SubscriptionUtil {

    fun hasPremium(purchases: Inventory.Products?, childConfiguration: ChildSettings): Boolean {
        // hasDummyPro grants access even when purchases is null. Otherwise the named SKU under the
        // "subs" product must be purchased.
        return (purchases != null && purchases.get("subs").isPurchased("premium")) || childConfiguration.hasDummyPro
    }

    fun hasRemote(purchases: Inventory.Products?, childConfiguration: ChildSettings): Boolean {
        return (purchases != null && purchases.get("subs").isPurchased("remote")) || childConfiguration.hasDummyPro
    }

    fun findSku(product: Inventory.Product?, skuName: String): Sku? {
        if (product != null) {
            // Returns the first SKU whose code matches, or null for a null product or when nothing
            // matches.
            product.skus.forEach { sku ->
                if (sku.id.code == skuName) {
                    return sku
                }
            }
        }
        return null
    }

}
