package software.pelterel.kindersicherung.ui.manage.category.common

/**
 * Whether the time of a tile is allowed or blocked; it picks the tile's colour.
 */
enum class RuleState {
    Allowed,
    Blocked,
}
