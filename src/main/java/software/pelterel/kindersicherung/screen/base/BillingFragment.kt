/*
 * Lets fragments read the inventory cached by their host activity, giving null when detached, when
 * the host is no ProductsProvider, or before loading.
 */
package software.pelterel.kindersicherung.screen.base

import androidx.fragment.app.Fragment
import org.solovyev.android.checkout.Inventory
import software.pelterel.kindersicherung.ui.billing.ProductsProvider

open class BillingFragment : Fragment() {

    protected fun getProducts(): Inventory.Products? {
        val activity = activity
        return if (activity != null && activity is ProductsProvider) activity.products else null
    }
}
