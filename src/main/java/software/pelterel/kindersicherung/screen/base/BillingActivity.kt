package software.pelterel.kindersicherung.screen.base

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import h.a.a.a.m
import h.a.a.a.w
import software.pelterel.kindersicherung.billing.ProductCatalog
import software.pelterel.kindersicherung.service.child.RestrictionScheduler
import software.pelterel.kindersicherung.ui.billing.ProductsProvider

abstract class BillingActivity : FragmentActivity(), ProductsProvider {

    override var products: w.c_2? = null

    /**
     * Created on first use and started once; onDestroy touches it, so an activity that never used
     * it still creates it just to stop it.
     */
    val checkout: h.a.a.a.a_2 by lazy {
        m.a(this, (application as software.pelterel.kindersicherung.Application).billing2).apply {
            b()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Purchase results come back through the activity, so they must be forwarded here or a
        // started purchase never completes.
        checkout.a(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RestrictionScheduler.instance.refreshRestrictions(this)
        loadProducts()
    }

    override fun onDestroy() {
        checkout.c()
        super.onDestroy()
    }

    /**
     * Reloads on restart so products reflect changes made while the activity was in the
     * background.
     */
    override fun onRestart() {
        super.onRestart()
        loadProducts()
    }

    private fun loadProducts() {
        // The callback only stores the result; products stays null until it arrives, and each
        // reload on restart replaces the earlier value.
        checkout.a(ProductCatalog.createRequest(), object : w.a_2 {

                override fun a(products: w.c_2) {
                    this@BillingActivity.products = products
                }
            })
    }
}
