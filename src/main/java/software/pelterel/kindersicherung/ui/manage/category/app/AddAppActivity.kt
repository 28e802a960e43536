/*
 * Lists the child's installed apps that can still be added to the category named in the intent,
 * and assigns them through manager, one per tap or all at once after confirmation. The list is a
 * chain of live data. The manager status supplies the installed apps, and the system-apps checkbox
 * picks between all and user apps. The manager categories and the other-categories checkbox then
 * remove apps already placed, and the sorted result goes into AppListAdapter. Taps reach
 * onAppSelected through the adapter's listener. The toolbar's add-all item opens
 * AddAllAppsDialogFragment, whose confirmation returns to onAllAppsConfirmed.
 */
package software.pelterel.kindersicherung.ui.manage.category.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.exemptions.AppCategoryItem
import software.pelterel.kindersicherung.exemptions.ChildProfile
import software.pelterel.kindersicherung.extensions.isCheckedLive
import software.pelterel.kindersicherung.extensions.map
import software.pelterel.kindersicherung.extensions.switchMap
import software.pelterel.kindersicherung.manage.Manager
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.ui.billing.BuyPremiumActivity
import software.pelterel.kindersicherung.ui.manage.ChildDeviceActivity
import software.pelterel.kindersicherung.ui.manage.EditDisabledDialogFragment
import software.pelterel.kindersicherung.ui.view.Toolbar
import software.pelterel.kindersicherung.util.SubscriptionUtil

class AddAppActivity : ChildDeviceActivity(), AddAllAppsDialogFragment.OnAllAppsConfirmedListener {

    /**
     * Null when the intent lacks the extra, and the later category!! uses would then throw, so the
     * screen is meant to be started through createIntent.
     */
    private val category by lazy {
        intent.getStringExtra("category")
    }

    private val adapter = AppListAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_app)

        findViewById<RecyclerView>(R.id.recycler)
            .adapter = adapter

        findViewById<RecyclerView>(R.id.recycler)
            .layoutManager = LinearLayoutManager(this)

        adapter.onAppClickListener = object : AppListAdapter.OnAppClickListener {
            override fun onAppClick(packageName: String) {
                onAppSelected(packageName)
            }
        }

        findViewById<Toolbar>(R.id.toolbar)
            .setTitle(R.string.screen_select_app)

        findViewById<Toolbar>(R.id.toolbar)
            .setSubtitle(category)

        findViewById<Toolbar>(R.id.toolbar)
            .setNavigationIcon(R.drawable.ic_arrow_back_24dp)

        findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener { finish() }

        findViewById<Toolbar>(R.id.toolbar)
            .inflateMenu(R.menu.add_app)

        findViewById<Toolbar>(R.id.toolbar)
            .setOnMenuItemClickListener { item ->
                if (item.itemId == R.id.menu_activity_add_app_action_add_all) {
                    showAddAllAppsDialog()
                    true
                } else {
                    false
                }
            }

        val appsWithoutCategories = findViewById<CheckBox>(R.id.show_other_categories).isCheckedLive()
        val showSystemApps = findViewById<CheckBox>(R.id.show_system_apps).isCheckedLive()

        // The switchMap re-subscribes to the checkbox for each new status, so the list is rebuilt
        // when either the status or the system-apps checkbox changes.
        val installedApps = manager.status.switchMap { info ->
            showSystemApps.map {
                if (it) info.allApps else info.userApps
            }
        }.map {
            // the entry for unassigned apps is only offered from manager version code 77 on
            if (manager.versionCode >= 77) {
                it + (".unassigned" to AppCategoryItem(
                    ".unassigned",
                    getString(R.string.special_app_unassigned_title),
                    false,
                    emptySet()
                ))
            } else {
                it
            }
        }

        // The final map sorts twice, and because sortedBy is stable, the second sort by the
        // boolean keeps the title order within each group, with false placed before true.
        val apps = installedApps.switchMap { installedMap ->
            manager.categories.switchMap { categories ->
                appsWithoutCategories.map { appsWithoutCategories ->
                    val ownApps = if (appsWithoutCategories) {
                        categories.getCategory(category!!)?.apps.orEmpty()
                    } else {
                        categories.categories.values.flatMap { it.apps }
                    }.toSet()

                    installedMap.filterNot {
                        ownApps.contains(it.key)
                    }
                }
            }
        }.map { map ->
            // sorted by title, with the unassigned entry last
            map.values
                .sortedBy { it.title }
                .sortedBy { it.packageName == ".unassigned" }
        }

        apps.observe(this) {
            adapter.data = it
        }
    }

    /**
     * Gives the name used in the snackbar. It returns the fixed title for the unassigned entry,
     * otherwise the title from the current status's allApps, and null when no status is loaded or
     * the package is missing from it.
     */
    private fun appTitle(appId: String) : String? {
        if (TextUtils.equals(appId, ".unassigned")) {
            return getString(R.string.special_app_unassigned_title)
        }

        val allApps = (manager.status.value as ChildProfile?)?.allApps
            ?: return null

        val item = allApps[appId]

        return item?.title
    }

    protected fun onAppSelected(packageName: String) {
        if (!manager.isActive) {
            EditDisabledDialogFragment.showIfNotShown(this)
            return
        }

        val categoryChanged = manager.assignPackage(category!!, packageName)

        // The snackbar appears only when assignPackage reports a change, and its undo action calls
        // removePackage for the same package.
        if (categoryChanged) {
            val snackBar = Snackbar.make(findViewById<RecyclerView>(R.id.recycler),
                getString(R.string.snack_app_added, appTitle(packageName)),
                Snackbar.LENGTH_SHORT
            )

            snackBar.setAction(R.string.msg_add_app_undo) {
                manager.removePackage(packageName)
            }

            snackBar.show()
        }
    }

    protected fun showAddAllAppsDialog() {
        AddAllAppsDialogFragment.newInstance(category!!)
            .showDialog(supportFragmentManager)
    }

    override fun onAllAppsConfirmed(category: String?) {
        if (!manager.isActive) {
            EditDisabledDialogFragment.showIfNotShown(this)
            return
        }

        val isLocal = manager.mode == Manager.Mode.local
        var appCount = 0
        val hasPremium = SubscriptionUtil.hasPremium(
            products,
            AppSettings.DeviceTimeZone.get(this).childSettings
        )

        val categories = manager.categories.value
        val apps = adapter.data

        // The confirmation is dropped if it names a different category than this screen's, or if
        // the categories are not loaded yet.
        if (!TextUtils.equals(category, this.category)
            || categories == null) {
            return
        }

        val targetCategory = categories.getCategory(category!!) ?: return

        var appCountInCategory = targetCategory.apps.size

        // Walks the adapter's current list, so only apps visible under the current checkbox
        // settings are assigned. Example: a local category already holds 5 apps and there is no
        // premium. The first two apps are assigned, since 5+0 and 5+1 are below 7. At the third,
        // 5+2 reaches 7, so the purchase screen opens and the method returns without finish.
        for (app in apps) {
            val (packageName) = app

            // The unassigned entry is not a real package, so it is skipped.
            if (TextUtils.equals(packageName, ".unassigned"))
                continue

            // without premium, a local category holds at most 7 apps
            if (isLocal
                && !hasPremium
                && (appCountInCategory + appCount) >= 7) {
                startActivity(
                    BuyPremiumActivity.LAUNCHER.createIntent(
                        this,
                        BuyPremiumActivity.Reason.OutOfAppEntries
                    )
                )

                return
            }

            val shouldContinue = manager.assignPackage(category, packageName)

            // A false result stops the loop and leaves the screen open; finish runs only after
            // every listed app was handled.
            if (!shouldContinue)
                return

            appCount += 1
        }

        finish()
    }

    companion object {
        /**
         * Puts in the category extra that this screen reads, plus a childDeviceId extra.
         */
        fun createIntent(context: Context, category: String, childDeviceId: String?) =
            Intent(context, AddAppActivity::class.java)
                .putExtra("category", category)
                .putExtra("childDeviceId", childDeviceId)
    }
}
