/*
 * Per-row callbacks for taps on a row's start and end time.
 */
package software.pelterel.kindersicherung.ui.manage.timearea

interface TimeAreaRowListener {
  fun onStartClick()
  fun onEndClick()
}
