/*
 * Sets up app-wide services when the process starts and offers a blocking fetch of billing
 * inventory. onCreate initializes WorkManager, creates notification channels, initializes the
 * device time zone setting, then touches the lazy checkout so both it and billing are built.
 * loadInventory posts work to the main looper that starts checkout and, once ready, loads the
 * ProductCatalog request; the caller waits up to ten seconds on a latch, posts stop, and returns
 * the products or null. The lock lets only one caller run this start/stop cycle at a time.
 */
package software.pelterel.kindersicherung

import android.os.Handler
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import org.solovyev.android.checkout.Billing
import org.solovyev.android.checkout.BillingRequests
import org.solovyev.android.checkout.Checkout
import org.solovyev.android.checkout.Inventory
import software.pelterel.kindersicherung.billing.ProductCatalog
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.notification.NotificationChannelSetup
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class Application : android.app.Application() {
    /**
     * Built on first access; the configuration supplies the public key through getPublicKey.
     */
    val billing: Billing by lazy {
        Billing(this, object : Billing.DefaultConfiguration() {
            override fun getPublicKey() =
                "YOUR_BASE64_ENCODED_PUBLIC_KEY"
        })
    }
    /**
     * Reading this also builds billing, since forApplication receives it.
     */
    private val checkout: Checkout by lazy { Checkout.forApplication(billing) }
    /**
     * Every checkout call in loadInventory runs through this handler, so none runs on the calling
     * thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    companion object

    private val lock = Object()

    /**
     * Must not be called on the main thread: the posted work could not run until this returns, so
     * it would block for ten seconds and return null.
     */
    fun loadInventory(): Inventory.Products? {
        synchronized(lock) {
            val checkout = (applicationContext as Application).checkout
            var result: Inventory.Products? = null
            val latch = CountDownLatch(1)
            mainHandler.post(Runnable {
                checkout.start(object: Checkout.Listener {
                    override fun onReady(requests: BillingRequests) {
                        // A second post runs the load on a later main-loop pass, after onReady has
                        // returned.
                        mainHandler.post(Runnable {
                            // An exception here never counts down the latch, so the caller waits
                            // the full timeout and receives null.
                            try {
                                checkout.loadInventory(ProductCatalog.createInventoryRequest(), object : Inventory.Callback {
                                    override fun onLoaded(products: Inventory.Products) {
                                        result = products
                                        latch.countDown()
                                    }
                                })
                            } catch(e: Exception) {}
                        })
                    }
                    override fun onReady(
                        requests: BillingRequests,
                        product: String,
                        billingSupported: Boolean
                    ) {
                    }
                })
            })
            // The timeout result is ignored; result stays null unless onLoaded ran first, and the
            // latch makes that write visible here.
            latch.await(10, TimeUnit.SECONDS)
            // Stop runs later on the main thread, possibly after this method has already returned.
            mainHandler.post(Runnable {
                checkout.stop()
            })
            return result
        }
    }

    override fun onCreate() {

        super.onCreate()
        // WorkManager may be initialized only once per process.
        WorkManager.initialize(this, Configuration.Builder().build())

        NotificationChannelSetup.createChannels(this)

        AppSettings.DeviceTimeZone.initialize(this)

        // creates the Checkout instance
        checkout

    }
}
