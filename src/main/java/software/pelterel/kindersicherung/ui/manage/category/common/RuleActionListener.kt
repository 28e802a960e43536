package software.pelterel.kindersicherung.ui.manage.category.common

/**
 * Gets the RuleItem of the clicked tile; AppsPageBinder casts it back to its own Tile.
 */
interface RuleActionListener {
    fun onRuleClicked(rule: RuleItem?)
}
