/*
 * Lets LiveData be mapped with plain Kotlin lambdas by wrapping each one in TransformFunction
 * before handing it to Transformations.
 */
package software.pelterel.kindersicherung.extensions

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

fun <X, Y> LiveData<X>.map(function: (X) -> Y): LiveData<Y> {
	return Transformations.map(this, TransformFunction(function))
}

fun <X, Y> LiveData<X>.switchMap(function: (X) -> LiveData<Y>): LiveData<Y> {
	return Transformations.switchMap(this, TransformFunction(function))
}
