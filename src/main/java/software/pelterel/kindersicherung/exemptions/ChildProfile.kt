/*
 * Holds the apps of a child device keyed by package name and converts them to and from a JSON
 * array of objects with the keys package, title, system and subtitles. read undoes writeTo and
 * keeps the order of both the apps and their subtitles.
 */
package software.pelterel.kindersicherung.exemptions

import android.util.JsonReader
import android.util.JsonWriter

/**
 * The apps installed on a child device, by package name.
 */
data class ChildProfile(val allApps: Map<String, AppCategoryItem>) {
    /**
     * Recomputed on every access, so each read builds a new filtered map.
     */
    val userApps: Map<String, AppCategoryItem>
        get() = allApps.filterValues { !it.isSystemApp }

    fun getItem(packageName: String): AppCategoryItem? = allApps[packageName]

    /**
     * Each app becomes one object, with its subtitles as an array of strings in set order.
     */
    fun writeTo(writer: JsonWriter) {
        writer.beginArray()
        for (app in allApps.values) {
            writer.beginObject()
            writer.name("package").value(app.packageName)
            writer.name("title").value(app.title)
            writer.name("system").value(app.isSystemApp)
            writer.name("subtitles").beginArray()
            app.subtitles.forEach { writer.value(it) }
            writer.endArray()
            writer.endObject()
        }
        writer.endArray()
    }

    companion object {
        /**
         * A missing system key counts as false and a missing subtitles key gives an empty set; a
         * missing package or title throws at the !!. A repeated package replaces the earlier
         * entry.
         */
        fun read(reader: JsonReader): ChildProfile {
            val apps = LinkedHashMap<String, AppCategoryItem>()
            reader.beginArray()
            while (reader.hasNext()) {
                var packageName: String? = null
                var title: String? = null
                var system = false
                // Created fresh for each object, so subtitles never carry over from the previous
                // app.
                val subtitles = LinkedHashSet<String>()
                reader.beginObject()
                while (reader.hasNext()) {
                    when (reader.nextName()) {
                        "package" -> packageName = reader.nextString()
                        "title" -> title = reader.nextString()
                        "system" -> system = reader.nextBoolean()
                        "subtitles" -> {
                            reader.beginArray()
                            while (reader.hasNext()) subtitles.add(reader.nextString())
                            reader.endArray()
                        }
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                apps[packageName!!] = AppCategoryItem(packageName, title!!, system, subtitles)
            }
            reader.endArray()
            return ChildProfile(apps)
        }
    }
}
