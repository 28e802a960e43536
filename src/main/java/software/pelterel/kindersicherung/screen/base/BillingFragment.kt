package software.pelterel.kindersicherung.screen.base

import androidx.fragment.app.Fragment
import h.a.a.a.w
import software.pelterel.kindersicherung.ui.billing.ProductsProvider

open class BillingFragment : Fragment() {

    /**
     * Returns null until the hosting activity implements ProductsProvider and has received
     * products, so callers must handle a missing product list.
     */
    protected fun getProducts(): w.c_2? {
        val activity = h()
        return if (activity != null && activity is ProductsProvider) activity.products else null
    }
}
