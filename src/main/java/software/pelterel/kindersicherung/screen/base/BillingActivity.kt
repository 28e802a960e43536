/*
 * Base activity that binds a billing checkout to its lifecycle and caches the product inventory
 * for its fragments. The checkout is created and started on first access. It receives forwarded
 * activity results and is stopped in onDestroy. The inventory is requested on create and again on
 * restart, and products stays null until the first load callback arrives.
 */
package software.pelterel.kindersicherung.screen.base

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import org.solovyev.android.checkout.ActivityCheckout
import org.solovyev.android.checkout.Checkout
import org.solovyev.android.checkout.Inventory
import software.pelterel.kindersicherung.billing.ProductCatalog
import software.pelterel.kindersicherung.service.child.RestrictionScheduler
import software.pelterel.kindersicherung.ui.billing.ProductsProvider

abstract class BillingActivity : FragmentActivity(), ProductsProvider {

    override var products: Inventory.Products? = null

    val checkout: ActivityCheckout by lazy {
        Checkout.forActivity(this, (application as software.pelterel.kindersicherung.Application).billing).apply {
            start()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Purchase flows report back through activity results, so the checkout must get them to
        // finish.
        checkout.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restrictions are refreshed before the inventory request each time the activity is
        // created.
        RestrictionScheduler.refreshRestrictions(this)
        loadProducts()
    }

    override fun onDestroy() {
        // If checkout was never touched, this access creates and starts it only to stop it.
        checkout.stop()
        super.onDestroy()
    }

    override fun onRestart() {
        super.onRestart()
        loadProducts()
    }

    private fun loadProducts() {
        checkout.loadInventory(ProductCatalog.createInventoryRequest(), object : Inventory.Callback {

                override fun onLoaded(products: Inventory.Products) {
                    // Each load replaces the cached products.
                    this@BillingActivity.products = products
                }
            })
    }
}
