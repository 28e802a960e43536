package software.pelterel.kindersicherung.ui.billing

import h.a.a.a.w

interface ProductsProvider {
    val products: w.c_2
}
