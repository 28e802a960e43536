/*
 * Resolves the primary, secondary and tertiary color attributes of a context's current theme into
 * ARGB color ints.
 */
package software.pelterel.kindersicherung.util

import android.content.Context
import androidx.annotation.ColorInt
import software.pelterel.kindersicherung.R

object ThemeColorResolver {

    fun primaryColor(context: Context): Int {
        return resolveColorAttr(R.attr.colorPrimary, context)
    }

    fun secondaryColor(context: Context): Int {
        return resolveColorAttr(R.attr.colorSecondary, context)
    }

    fun tertiaryColor(context: Context): Int {
        return resolveColorAttr(R.attr.colorTertiary, context)
    }

    @ColorInt
    private fun resolveColorAttr(attr: Int, ctx: Context): Int {

        val array = ctx.obtainStyledAttributes(intArrayOf(attr))
        try {
            // Yields 0, which is fully transparent, when the theme does not set the attribute.
            return array.getColor(0, 0)
        } finally {
            // Recycling in finally returns the TypedArray even if getColor throws.
            array.recycle()
        }

    }
}
