package software.pelterel.kindersicherung.prefs

/**
 * The settings of a parent device, stored with Hawk.
 */
class ParentConfiguration {
    var title: String by Preference("parent_title", "").asProperty()
}
