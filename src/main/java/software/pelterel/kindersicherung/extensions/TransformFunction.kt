/*
 * Adapts a Kotlin lambda to the Function interface that Transformations expects.
 */
package software.pelterel.kindersicherung.extensions

import androidx.arch.core.util.Function

internal class TransformFunction<X, Y>(
	private val function: (X) -> Y
) : Function<X, Y> {
	override fun apply(input: X): Y {
		return function(input)
	}
}
