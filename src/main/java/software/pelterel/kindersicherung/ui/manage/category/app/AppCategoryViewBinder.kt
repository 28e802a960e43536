/*
 * Fills one image row from an app category item by building a title, a joined subtitle and an
 * icon. bind picks one of three cases, bindSubtitle turns the list of app names into a single
 * sentence-like string, and bindItem writes the text and loads the icon. The package name
 * ".unassigned" is a special entry that gets fixed resource text and the default icon.
 */
package software.pelterel.kindersicherung.ui.manage.category.app

import android.text.TextUtils
import com.squareup.picasso.Picasso
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.binding.ImageRowBinding
import software.pelterel.kindersicherung.exemptions.AppCategoryItem
import software.pelterel.kindersicherung.picasso.PackageIconRequestHandler
import software.pelterel.kindersicherung.picasso.PicassoHolder

object AppCategoryViewBinder {

    fun bind(item: AppCategoryItem?, view: ImageRowBinding) {
        if (item != null) {
            // The ".unassigned" entry ignores the item's own title and subtitles and shows the
            // fixed "allow all apps" text instead.
            if (item.packageName == ".unassigned") {
                bindUnassigned(view)
            } else {
                bindSubtitle(item.title, item.subtitles, item.packageName, view)
            }
        } else {
            // A null item still goes through bindItem, so a reused row loses its old text and
            // falls back to the default icon.
            bindItem(null, null, null, view)
        }
    }

    /**
     * Passes ".unassigned" through as the package name so that bindItem picks the static icon.
     */
    private fun bindUnassigned(row: ImageRowBinding) {
        val resources = row.root.context.resources
        bindSubtitle(
            resources.getString(R.string.allow_all_apps_title),
            listOf(resources.getString(R.string.allow_all_apps_subtitle)),
            ".unassigned",
            row
        )
    }

    /**
     * Joins the names as prefix, name, comma, name, last-separator, name. For ["A","B","C"] the
     * loop builds "<pre> A <comma> B <last> C ", with a trailing space; ["A"] gives "<pre> A ".
     */
    private fun bindSubtitle(
        title: String?,
        subtitles: Collection<String?>?,
        packageName: String?,
        row: ImageRowBinding
    ) {
        val subtitle = StringBuilder()
        val resources = row.root.context.resources
        // A null or empty list leaves the builder empty, so the row gets an empty subtitle rather
        // than the prefix alone.
        if (subtitles != null && !subtitles.isEmpty()) {
            subtitle.append(resources.getString(R.string.tag_pre_applications)).append(' ')

            var i = 0
            for (name in subtitles) {
                subtitle.append(name).append(' ')
                val isLast = i == (subtitles.size - 1)
                val isBeforeLast = i == (subtitles.size - 2)
                if (!isLast) {
                    if (isBeforeLast) {
                        subtitle.append(resources.getString(R.string.tag_last_applications))
                            .append(' ')
                    } else {
                        subtitle.append(resources.getString(R.string.comma)).append(' ')
                    }
                }
                i++
            }
        }
        bindItem(title, subtitle.toString(), packageName, row)
    }

    private fun bindItem(
        title: String?,
        subtitle: String?,
        packageName: String?,
        row: ImageRowBinding
    ) {
        row.setTitle(title)
        row.setSubtitle(subtitle)
        // The unassigned entry and a null or empty package have no icon to load, so they use the
        // static drawable. Only real package names reach Picasso, which is why the !! below cannot
        // see null.
        if (TextUtils.equals(packageName, ".unassigned") || packageName.isNullOrEmpty()) {
            row.icon.setImageResource(R.drawable.no_app_icon)
        } else {
            // The placeholder shows until the package icon loads, and noFade swaps it in without
            // animation.
            var picasso: Picasso = PicassoHolder.getPicasso(row.root.context)
            picasso.load(PackageIconRequestHandler.buildUri(packageName!!))
                .placeholder(R.drawable.no_app_icon)
                .noFade()
                .into(row.icon)
        }
    }
}
