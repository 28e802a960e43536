package software.pelterel.kindersicherung.billing

import org.solovyev.android.checkout.Inventory
import org.solovyev.android.checkout.ProductTypes

/**
 * The products the app sells: the subscriptions "premium" and "remote".
 */
object ProductCatalog {
    /**
     * Loads every purchase the user owns along with the details of both subscription products,
     * premium and remote.
     */
    fun createInventoryRequest(): Inventory.Request =
        Inventory.Request.create().loadAllPurchases().loadSkus(ProductTypes.SUBSCRIPTION, "premium", "remote")
}
