package software.pelterel.kindersicherung.exemptions

/**
 * One installed app: its package, its label, whether it came with the system, and the labels of
 * its other entries in the launcher.
 */
data class AppCategoryItem(
    val packageName: String,
    val title: String,
    val isSystemApp: Boolean,
    val subtitles: Set<String>,
)
