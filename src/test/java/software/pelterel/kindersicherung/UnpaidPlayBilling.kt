package software.pelterel.kindersicherung

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import com.android.vending.billing.IInAppBillingService
import org.robolectric.Shadows.shadowOf

/**
 * A Play billing service for tests that supports subscriptions and knows of no purchase, so the app
 * gets an inventory in which nothing is bought.
 */
object UnpaidPlayBilling : IInAppBillingService.Stub() {
    fun install(application: Application) {
        // Routes the app's bind of the billing intent to this object instead of a real service.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
            ComponentName("com.android.vending", "InAppBillingService"), this
        )
    }

    /**
     * Response code 0, with each named list present but empty, so the details and purchases are
     * read as found and holding nothing.
     */
    private fun ok(vararg lists: String) = Bundle().apply {
        putInt("RESPONSE_CODE", 0)
        lists.forEach { putStringArrayList(it, arrayListOf()) }
    }

    override fun isBillingSupported(apiVersion: Int, packageName: String?, type: String?) = 0
    override fun getSkuDetails(apiVersion: Int, packageName: String?, type: String?, skus: Bundle?) = ok("DETAILS_LIST")
    override fun getPurchases(apiVersion: Int, packageName: String?, type: String?, token: String?) =
        ok("INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST", "INAPP_DATA_SIGNATURE_LIST")
    /**
     * No BUY_INTENT is returned and the code is not 0, so a purchase flow can never begin.
     */
    override fun getBuyIntent(apiVersion: Int, packageName: String?, sku: String?, type: String?, payload: String?) = Bundle().apply { putInt("RESPONSE_CODE", 3) }
    /**
     * Consuming always fails, as there is nothing bought to consume.
     */
    override fun consumePurchase(apiVersion: Int, packageName: String?, token: String?) = 8
    override fun stub(apiVersion: Int, packageName: String?, type: String?) = 0
    override fun getBuyIntentToReplaceSkus(apiVersion: Int, packageName: String?, oldSkus: MutableList<String>?, sku: String?, type: String?, payload: String?) = Bundle().apply { putInt("RESPONSE_CODE", 3) }
    override fun getBuyIntentExtraParams(apiVersion: Int, packageName: String?, sku: String?, type: String?, payload: String?, extras: Bundle?) = Bundle().apply { putInt("RESPONSE_CODE", 3) }
    override fun getPurchaseHistory(apiVersion: Int, packageName: String?, type: String?, token: String?, extras: Bundle?) =
        ok("INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST", "INAPP_DATA_SIGNATURE_LIST")
    override fun isBillingSupportedExtraParams(apiVersion: Int, packageName: String?, type: String?, extras: Bundle?) = 0
}
