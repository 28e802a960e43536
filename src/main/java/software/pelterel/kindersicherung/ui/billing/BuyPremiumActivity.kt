/*
 * Offers the premium or remote-control subscription and finishes with RESULT_OK as soon as the
 * product is found already purchased. The optional Reason extra drives everything shown: the
 * title, the description, the explanatory message and the product id used for both lookup and
 * purchase. loadProducts asks the checkout for the inventory, and applyProductInfo then picks one
 * of three ViewFlipper pages: content (0), pending purchase (1) or progress (2). startPurchase
 * switches to progress and buys through the purchase flow created in onCreate, and both success
 * and error of that flow reload the inventory, so the page follows the store's current state.
 */
package software.pelterel.kindersicherung.ui.billing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.ViewFlipper
import org.solovyev.android.checkout.BillingRequests
import org.solovyev.android.checkout.Checkout
import org.solovyev.android.checkout.Inventory
import org.solovyev.android.checkout.Purchase
import org.solovyev.android.checkout.RequestListener
import org.solovyev.android.checkout.Sku
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.billing.ProductCatalog
import software.pelterel.kindersicherung.screen.AppBootstrap
import software.pelterel.kindersicherung.screen.base.BillingActivity
import software.pelterel.kindersicherung.ui.view.Toolbar
import software.pelterel.kindersicherung.util.RandomCodeGenerator
import software.pelterel.kindersicherung.util.SubscriptionUtil

class BuyPremiumActivity : BillingActivity() {
    /**
     * Passed as a Serializable intent extra and read back by the reason getter.
     */
    enum class Reason {
        OutOfCategories, OutOfAppEntries, RemoteAccess, RemoteControl,
    }

    /**
     * Counts taps on buyinfotext; onBackPressed compares it against 10.
     */
    private var unlockTaps = 0

    class PremiumLauncher {
        fun createIntent(context: Context, reason: Reason?): Intent {
            val intent = Intent(context, BuyPremiumActivity::class.java)
            if(reason != null) {
                intent.putExtra("reason", reason)
            }
            return intent
        }
    }

    private val skuType: String
        get() = when (reason) {
            Reason.RemoteControl -> {
                "subs"
            }
            else -> {
                "subs"
            }
        }

    private val descriptionText: String
        get() = when (reason) {
            Reason.RemoteControl -> getString(R.string.subscription_remote_description)
            else -> getString(R.string.subscription_premium_description)
        }

    private val titleText: String
        get() = when (reason) {
            Reason.RemoteControl -> getString(R.string.subscription_remote_title)
            else -> getString(R.string.subscription_premium_title)
        }

    /**
     * Read from the intent on every access, so every derived getter agrees with the launching
     * intent.
     */
    private val reason: Reason?
        get() = if (intent.hasExtra("reason")) intent.getSerializableExtra("reason") as Reason else null

    private val reasonMessage: String?
        get() = when (reason) {
            Reason.RemoteAccess -> getString(R.string.fragment_buy_premium_remote)
            // The numbers 2 and 7 are passed as format arguments into the resource strings, and
            // the "you may" text is appended after a space.
            Reason.OutOfCategories -> getString(R.string.fragment_buy_premium_categories, 2) + " " + getString(R.string.fragment_buy_premium_you_may)
            Reason.OutOfAppEntries -> getString(R.string.fragment_buy_premium_entries, 7) + " " + getString(R.string.fragment_buy_premium_you_may)
            else -> null
        }

    /**
     * Used both to check ownership and as the product id in the purchase request; only
     * RemoteControl selects "remote".
     */
    private val productType: String
        get() = if (reason == Reason.RemoteControl) {
            "remote"
        } else "premium"

    override fun onBackPressed() {
        // hidden unlock dialog after exactly ten taps on the info text
        if(this.unlockTaps == 10) {
            // Raising the count to 11 makes the next back press leave normally, and more than ten
            // taps skip the dialog entirely. Example: ten taps then back opens the dialog, and a
            // second back leaves the screen.
            this.unlockTaps++
            val dialog = PseudoProDialogFragment()
            dialog.show(supportFragmentManager)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on first creation, not when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            AppBootstrap.onActivityCreated(this, true)
        }
        setContentView(R.layout.fragment_buy_premium)

        // Must be created before startPurchase, which passes checkout.purchaseFlow; reloading on
        // both outcomes refreshes the page after a completed or cancelled purchase.
        checkout.createPurchaseFlow(object : RequestListener<Purchase> {
            override fun onSuccess(result: Purchase) {
                loadProducts()
            }

            override fun onError(response: Int, e: Exception) {
                loadProducts()
            }
        })

        findViewById<Button>(R.id.fragment_buy_premium_button_cancel).setOnClickListener { finish() }
        findViewById<Button>(R.id.activity_buy_error_cancel).setOnClickListener { finish() }
        findViewById<Button>(R.id.fragment_buy_premium_button_ok).setOnClickListener { startPurchase() }

        // Without a message, the cancel button keeps its layout text and the divider is hidden.
        val message = reasonMessage
        if (message != null) {
            findViewById<TextView>(R.id.fragment_buy_premium_reason).visibility = View.VISIBLE
            findViewById<TextView>(R.id.fragment_buy_premium_reason).setText(message)
            findViewById<Button>(R.id.fragment_buy_premium_button_cancel).setText(R.string.button_no_thanks)
        } else {
            findViewById<View>(R.id.divider).visibility = View.GONE
        }

        findViewById<TextView>(R.id.activity_buy_description).setText(descriptionText)
        findViewById<Toolbar>(R.id.toolbar).setTitle(titleText)

        loadProducts()

        findViewById<TextView>(R.id.buyinfotext).setOnClickListener {
            this.unlockTaps++
        }
    }

    fun loadProducts() {
        checkout.loadInventory(ProductCatalog.createInventoryRequest(), object : Inventory.Callback {
            override fun onLoaded(products: Inventory.Products) {
                applyProductInfo(products.get(skuType), productType)
            }
        })
    }

    protected fun finishWithSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    fun startPurchase() {
        showProgress()
        checkout.whenReady(object : Checkout.Listener {
            override fun onReady(requests: BillingRequests) {
                // A fresh 32-character random string is sent as the request payload on each
                // purchase attempt.
                requests.purchase(skuType, productType, RandomCodeGenerator.randomString(32), checkout.purchaseFlow)
            }

            override fun onReady(requests: BillingRequests, product: String, billingSupported: Boolean) {

            }
        })
    }

    fun showContent() {
        findViewById<ViewFlipper>(R.id.fragment_buy_premium_flipper).displayedChild = 0
    }

    fun showProgress() {
        findViewById<ViewFlipper>(R.id.fragment_buy_premium_flipper).displayedChild = 2
    }

    /**
     * An owned product ends the screen at once; unsupported billing or no matching sku falls back
     * to the content page.
     */
    private fun applyProductInfo(product: Inventory.Product, productType: String) {
        if (product.supported) {
            if (product.isPurchased(productType)) {
                finishWithSuccess()
            } else {
                val sku = SubscriptionUtil.findSku(product, productType)
                if (sku != null) {
                    showPendingPurchase(sku)
                } else {
                    showContent()
                }
            }
        } else {
            showContent()
        }
    }

    /**
     * Only switches the flipper to page 1.
     */
    fun showPendingPurchase(sku: Sku) {
        findViewById<ViewFlipper>(R.id.fragment_buy_premium_flipper).displayedChild = 1
    }

    companion object {
        @JvmField
        val LAUNCHER = PremiumLauncher()
    }
}
