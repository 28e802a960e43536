/*
 * Lets a screen say whether it offers up navigation and handle it.
 */
package software.pelterel.kindersicherung.screen.navigation

interface NavigationHandler {

	val isNavigable: Boolean

	fun onNavigateUp(): Boolean
}
