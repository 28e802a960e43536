package software.pelterel.kindersicherung.ui.manage.category.common

/**
 * The rule behind one tile of the blocked-times page; a click hands it to the [RuleActionListener].
 */
interface RuleItem
