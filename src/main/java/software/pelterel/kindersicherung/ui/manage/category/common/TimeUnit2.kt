/*
 * Three time granularities, Day, Hour and Minute, with no conversion logic attached.
 */
package software.pelterel.kindersicherung.ui.manage.category.common

enum class TimeUnit2 {
    Day,
    Hour,
    Minute
}
