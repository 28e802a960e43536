/*
 * Runs the management screen: a navigation drawer whose account header lists child devices and
 * whose rows list the categories of the manager's block list, beside a container showing the
 * selected category. onCreate restores the selected and shown category names and the first-launch
 * flag, then setupDrawer builds the header and drawer before updateFragment fills the container.
 * Category data flows from manager.categories into onCategoriesChanged, which rebuilds the rows,
 * picks a selection and calls updateFragment. Drawer clicks, new names and renames also pass
 * through selectedCategory and updateFragment. Footer items are rebuilt on start and on settings
 * refresh, profiles on device-list changes.
 */
package software.pelterel.kindersicherung.ui.manage

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.mikepenz.materialdrawer.AccountHeader
import com.mikepenz.materialdrawer.AccountHeaderBuilder
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.ProfileDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.category.AppBlockList
import software.pelterel.kindersicherung.util.ThemeColorResolver
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.device.DeviceList
import software.pelterel.kindersicherung.manage.Manager
import software.pelterel.kindersicherung.screen.navigation.NavigationHandler
import software.pelterel.kindersicherung.phone.WhitelistFragment
import software.pelterel.kindersicherung.ui.billing.BuyPremiumActivity
import software.pelterel.kindersicherung.ui.manage.authentication.FilterNotificationsSettingsActivity
import software.pelterel.kindersicherung.ui.manage.authentication.ManageAuthenticationActivity
import software.pelterel.kindersicherung.ui.manage.blocking.BlockTemporarilyDialog
import software.pelterel.kindersicherung.ui.manage.categories.NoCategoriesFragment
import software.pelterel.kindersicherung.ui.manage.category.create.CreateCategoryDialog
import software.pelterel.kindersicherung.ui.manage.category.detail.CategoryFragment
import software.pelterel.kindersicherung.ui.manage.renamecategory.RenameCategoryDialog
import software.pelterel.kindersicherung.ui.manage.deviceadmin.ManipulationDetectionActivity
import software.pelterel.kindersicherung.ui.manage.disable.DisableDialogFragment
import java.util.ArrayList

/**
 * Serves as the listener for the no-categories fragment, the create and rename dialogs and
 * navigation, so their callbacks land here and either change the selected category or open a
 * dialog.
 */
class ManageActivity : ChildDeviceActivity(), NoCategoriesFragment.Listener, CreateCategoryDialog.OnNameEnteredListener, NavigationHandler, RenameCategoryDialog.RenameListener {

    /**
     * Category the user picked; null means none, which createFragment turns into
     * NoCategoriesFragment.
     */
    private var selectedCategory: String? = null
    /**
     * Category whose fragment was last committed to the container; updateFragment compares it with
     * selectedCategory to skip replacing an unchanged fragment.
     */
    private var shownCategory: String? = null
    private var drawer: Drawer? = null
    private var accountHeader: AccountHeader? = null
    /**
     * Read from the extra written by createIntent; lazy, so the intent is only read on first
     * access in setupDrawer.
     */
    val firstLaunch: Boolean by lazy { intent.getBooleanExtra("firstLaunch", false) }
    /**
     * Saved with the instance state so a recreated activity does not open the drawer a second
     * time.
     */
    private var firstLaunchProcessed = false
    /**
     * Kept so setupDrawer can hand it to the drawer builder, letting the drawer restore the state
     * it saved.
     */
    private var savedInstanceState: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage)
        this.savedInstanceState = savedInstanceState
        if (savedInstanceState != null) {
            // The status is written in onSaveInstanceState; the !! throws if a saved bundle lacks
            // it.
            val status = savedInstanceState.getParcelable<ManageActivityStatus>("status")
            selectedCategory = status!!.categoryName
            shownCategory = status.shownCategoryName
            firstLaunchProcessed = status.isProcessedFirstLaunch
        }

        // The drawer must exist before category data arrives, because onCategoriesChanged
        // dereferences drawer with !!.
        setupDrawer()
        updateFragment()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Bundles the three state fields into one parcelable; drawer was set in onCreate, so the
        // !! below holds.
        val status = ManageActivityStatus(selectedCategory, shownCategory, firstLaunchProcessed)
        outState.putParcelable("status", status)
        drawer!!.saveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()

        // Footer items depend on manager mode and version code, so they are rebuilt each time the
        // activity starts.
        buildDrawerItems()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onSettingsRefreshed() {
        super.onSettingsRefreshed()
        // Footer contents depend on manager state, so they are rebuilt after a settings refresh.
        buildDrawerItems()
    }

    override val isNavigable = true

    /**
     * Opens the drawer and returns true, so up navigation never leaves this screen.
     */
    override fun onNavigateUp(): Boolean {
        if (drawer != null) {
            drawer!!.openDrawer()
        }
        return true
    }

    /**
     * Rebuilds the header's profiles from scratch: the child role gets one placeholder profile
     * labelled inactive, otherwise one profile per device with its id as the email text. Does
     * nothing until setupDrawer has built the header.
     */
    private fun updateProfiles() {
        if (accountHeader == null) {
            return
        }
        accountHeader!!.clear()
        val role = AppSettings.getInstance(this).role

        if (role == AppSettings.UserRole.child) {
            val inactiveItem = ProfileDrawerItem()
            inactiveItem.withEmail(resources.getString(R.string.inactive))
            inactiveItem.withNameShown(true)
            accountHeader!!.addProfiles(inactiveItem)
        } else {
            val deviceList = deviceList
            if (deviceList != null) {
                for ((deviceId, device) in deviceList.getDevicesById()) {
                    val item = ProfileDrawerItem()
                    // The id stored as email is what the header listener later passes to
                    // selectChildDevice.
                    item.withEmail(deviceId)
                    item.withName(device.childDeviceStatus.name)
                    item.withNameShown(true)
                    accountHeader!!.addProfiles(item)
                    // The profile of the device edited here is marked active in the header.
                    if (TextUtils.equals(name, deviceId)) {
                        accountHeader!!.setActiveProfile(item)
                    }
                }
            }
        }
    }

    /**
     * Removes and re-adds every sticky footer item, so repeated calls never duplicate them.
     * Notifications, help, premium and errors appear only in local mode. Each identifier must
     * match a branch of the click listener in setupDrawer.
     */
    private fun buildDrawerItems() {
        if (drawer == null) {
            return
        }
        drawer!!.removeAllStickyFooterItems()
        // withSelectable(false) keeps a footer click from taking the drawer selection away from
        // the current category row.
        drawer!!.addStickyFooterItem(createPrimaryItem().withName(R.string.categories).withSelectable(false).withIdentifier(1).withIcon(R.drawable.group_f))
        if (manager.mode == Manager.Mode.local) {
            drawer!!.addStickyFooterItem(createPrimaryItem().withName(R.string.notifications).withSelectable(false).withIdentifier(9).withIcon(R.drawable.bell_f))
            drawer!!.addStickyFooterItem(createPrimaryItem().withName(R.string.help).withSelectable(false).withIdentifier(6).withIcon(R.drawable.info_f))
            drawer!!.addStickyFooterItem(createPrimaryItem().withName(R.string.premium).withSelectable(false).withIdentifier(5).withIcon(R.drawable.coins_f))
            drawer!!.addStickyFooterItem(createPrimaryItem().withName(R.string.errors).withSelectable(false).withIdentifier(10).withIcon(R.drawable.bug_f))
        }
        drawer!!.addStickyFooterItem(createPrimaryItem().withName(R.string.protection_settings).withSelectable(false).withIdentifier(2).withIcon(R.drawable.shield_alt_f))
        // The items with identifiers 4 and 8 are offered only when manager.version is at least 69.
        if (manager.versionCode >= 69) {
            drawer!!.addStickyFooterItem(createPrimaryItem().withName(R.string.timezone).withSelectable(false).withIdentifier(4).withIcon(R.drawable.clock_f))
            drawer!!.addStickyFooterItem(createPrimaryItem().withName(R.string.settings_temporarily_block_dialogtitle).withSelectable(false).withIdentifier(8).withIcon(R.drawable.clock_f))
        }
        drawer!!.addStickyFooterItem(createPrimaryItem().withName(R.string.temporarily_allow).withSelectable(false).withIdentifier(3).withIcon(R.drawable.toggle_off))
    }

    /**
     * Tints each item's icon, normal and selected, in the theme's primary colour.
     */
    protected fun createPrimaryItem(): PrimaryDrawerItem {
        val accentColor = ThemeColorResolver.primaryColor(this)
        return PrimaryDrawerItem().withIconColor(accentColor).withSelectedIconColor(accentColor)
    }

    private fun createFragment(categoryName: String?): Fragment {
        // A null or empty name gives NoCategoriesFragment; any other name gives a CategoryFragment
        // for it.
        return if (categoryName == null || categoryName.isEmpty()) NoCategoriesFragment() else CategoryFragment.newInstance(categoryName)
    }

    /**
     * updateFragment swaps the container only if the new name differs from shownCategory.
     */
    private fun setSelectedCategory(categoryName: String?) {
        selectedCategory = categoryName

        updateFragment()
    }

    /**
     * Every category becomes a row with identifier 7. A previous selection still present stays
     * selected; otherwise the first category is chosen, or null for an empty list. Example: names
     * [A, B] with B selected give index 1 and drawer position 2; if B is gone, A is chosen at
     * position 1.
     */
    fun onCategoriesChanged(data: AppBlockList) {
        val categoryNames = data.categoryNames
        val items: MutableList<IDrawerItem<*, *>> = ArrayList(categoryNames.size)
        var selectedIndex = -1
        for ((index, categoryName) in categoryNames.withIndex()) {
            val categoryItem = createPrimaryItem().withName(categoryName).withIdentifier(7).withIcon(R.drawable.child_f)
            items.add(categoryItem)
            if (TextUtils.equals(categoryName, selectedCategory)) {
                selectedIndex = index
            }
        }
        if (selectedIndex == -1) {
            // there is no current selection, so look for a default
            if (items.isEmpty()) {
                // empty fragment
                selectedCategory = null
            } else {
                selectedIndex = 0
                selectedCategory = categoryNames[0]
            }
        }
        // setItems replaces all rows, so removed categories disappear from the drawer.
        drawer!!.setItems(items)
        if (selectedIndex != -1) {
            // position 0 is taken by the account header
            drawer!!.setSelectionAtPosition(selectedIndex + 1, false)
        }
        // Swaps the fragment only if the fallback above changed selectedCategory.
        updateFragment()
    }

    /**
     * Builds the header first because the drawer builder takes it, then the drawer and footer,
     * then starts observing categories with this activity as lifecycle owner.
     */
    fun setupDrawer() {
        val accountHeaderBuilder = AccountHeaderBuilder()
        accountHeaderBuilder.withActivity(this)
        accountHeaderBuilder.withCompactStyle(true)
        accountHeaderBuilder.withProfileImagesVisible(false)
        accountHeaderBuilder.withSelectionListEnabled(true)
        accountHeaderBuilder.withSelectionListEnabledForSingleProfile(false)
        // Passes the device id kept in the profile's email field to selectChildDevice; returning
        // false does not consume the event.
        accountHeaderBuilder.withOnAccountHeaderListener { view, profile, currentProfile ->
            selectChildDevice(profile.email?.text?.toString())
            false
        }
        accountHeaderBuilder.withHeaderBackground(ColorDrawable(ThemeColorResolver.primaryColor(this)))
        accountHeaderBuilder.withCurrentProfileHiddenInList(true)
        accountHeaderBuilder.withTextColorRes(R.color.white)
        val accountHeader = accountHeaderBuilder.build()
        this.accountHeader = accountHeader
        updateProfiles()

        val drawerBuilder = DrawerBuilder()
        drawerBuilder.withActivity(this)
        drawerBuilder.withAccountHeader(accountHeader)
        // Identifiers 1 to 6 and 8 to 10 come from the footer, 7 from category rows; an identifier
        // with no branch does nothing.
        drawerBuilder.withOnDrawerItemClickListener { view, position, drawerItem ->
            if (drawerItem == null) {
                // A null item clears the selection, which shows NoCategoriesFragment.
                setSelectedCategory(null)
            } else {
                val identifier = drawerItem.identifier
                if (identifier == 1L) {
                    // add category
                    onAddCategoryRequested()
                } else if (identifier == 2L) {
                    startActivity(ManipulationDetectionActivity.createIntent(this, true))
                } else if (identifier == 3L) {
                    val dialog = DisableDialogFragment()
                    dialog.show(supportFragmentManager)
                } else if (identifier == 4L) {
                    val dialog = TimeZoneDialogFragment()
                    dialog.show(supportFragmentManager)
                } else if (identifier == 5L) {
                    val intent = BuyPremiumActivity.LAUNCHER.createIntent(this, null)
                    startActivity(intent)
                } else if (identifier == 6L) {
                    val intent = Intent(this, ManageAuthenticationActivity::class.java)
                    startActivity(intent)
                } else if (identifier == 7L) {
                    // All category rows share identifier 7, so the row's name tells which category
                    // was clicked.
                    this.drawer!!.setSelectionAtPosition(position, false)
                    setSelectedCategory((drawerItem as PrimaryDrawerItem).name.text.toString())
                } else if (identifier == 8L) {
                    // The temporary block dialog requires the manager enabled; otherwise the
                    // edit-disabled notice is shown unless already visible.
                    if (manager.isEnabled) {
                        val dialog = BlockTemporarilyDialog()
                        dialog.showIn(supportFragmentManager)
                    } else {
                        EditDisabledDialogFragment.showIfNotShown(this)
                    }
                } else if (identifier == 9L) {
                    val intent = Intent(this, FilterNotificationsSettingsActivity::class.java)
                    startActivity(intent)
                } else if (identifier == 10L) {
                    WhitelistFragment.newInstance(true).showAllowedContacts(supportFragmentManager)
                }
            }
            // Returning false does not consume the click, leaving the drawer's default handling in
            // place.
            false
        }
        // Restores drawer state from onSaveInstanceState; null on a fresh start.
        drawerBuilder.withSavedInstance(savedInstanceState)
        val drawer = drawerBuilder.build()
        this.drawer = drawer
        buildDrawerItems()
        manager.categories.observe(this, Observer<AppBlockList> { data ->
            if (data != null) {
                onCategoriesChanged(data)
            }
        })

        // The saved flag is needed because the intent extra stays true after recreation.
        if (firstLaunch && !firstLaunchProcessed) {
            // On first startup, show the user the drawer/main menu
            drawer.openDrawer()
            firstLaunchProcessed = true
        }
    }

    /**
     * Replaces the container's fragment when the selection differs from what is shown or the
     * container is empty, as on first creation. After recreation the fragment manager restores the
     * old fragment, so an unchanged selection keeps it.
     */
    fun updateFragment() {
        val isNewFragment = supportFragmentManager.findFragmentById(R.id.activity_manage_container) == null
        if (!TextUtils.equals(selectedCategory, shownCategory) || isNewFragment) {
            val fragment = createFragment(selectedCategory)
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.activity_manage_container, fragment)
            transaction.commit()
            // shownCategory tracks what the container holds, so calling this again with an
            // unchanged selection does nothing.
            shownCategory = selectedCategory
        }
    }

    override fun onDeviceListChanged(deviceList: DeviceList?) {
        // The header profiles come from the device list, so each change rebuilds them.
        super.onDeviceListChanged(deviceList)
        updateProfiles()
    }

    override fun onAddCategoryRequested() {
        // Creating a category requires an active manager; otherwise the edit-disabled notice is
        // shown unless already visible.
        if (manager.isActive) {
            val dialog = CreateCategoryDialog()
            dialog.showCreateDialog(supportFragmentManager)
        } else {
            EditDisabledDialogFragment.showIfNotShown(this)
        }
    }

    /**
     * Selects the name at once; if the next category list contains it, onCategoriesChanged keeps
     * it selected, otherwise the first category takes over.
     */
    override fun onNameEntered(name: String) {
        selectedCategory = name
        updateFragment()
    }

    /**
     * An open drawer is closed first, so back reaches the default handling only when the drawer is
     * closed.
     */
    override fun onBackPressed() {
        if (drawer != null) {
            if (drawer!!.isDrawerOpen) {
                drawer!!.closeDrawer()
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * Only newName matters: the container switches to it, and the later category update keeps it
     * selected if the list contains it.
     */
    override fun onRenamed(oldName: String, newName: String) {
        setSelectedCategory(newName)
    }

    companion object {
        /**
         * childDeviceId is added only when given, while firstLaunch is always written for the lazy
         * firstLaunch property. Since context comes last, callers pass it by name or supply both
         * earlier arguments.
         */
        fun createIntent(childDeviceId: String? = null, firstLaunch: Boolean = false, context: Context): Intent {
            val intent = Intent(context, ManageActivity::class.java)
            if (childDeviceId != null) {
                intent.putExtra("childDeviceId", childDeviceId)
            }
            intent.putExtra("firstLaunch", firstLaunch)
            return intent
        }
    }
}
