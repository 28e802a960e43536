/*
 * Shows one category in a three-page pager: its apps, its per-day time rules and a grid of blocked
 * times. Everything is driven by the category name from the arguments, which `categoryLive`
 * resolves against `manager.categories`. Observers set up in `observeCategory` push each update
 * into the adapters, the allowed-times checkbox and the toolbar menu. Every time edit goes back
 * through `onTimeConfigurationChanged` to `manager.setTimeConfiguration`, and app removals go
 * through `manager.removePackage`, with undo through `assignPackage`. `onViewCreated` must run
 * `setupToolbar` before `observeCategory`, because the observer looks up menu items that
 * `setupToolbar` inflates.
 */
package software.pelterel.kindersicherung.ui.manage.category.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.Toolbar as AppCompatToolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.binding.BlockedTimeAreasViewBinding
import software.pelterel.kindersicherung.binding.CategoryFragmentAppsPageBinding
import software.pelterel.kindersicherung.binding.CheckableListBinding
import software.pelterel.kindersicherung.category.Category
import software.pelterel.kindersicherung.exemptions.ChildProfile
import software.pelterel.kindersicherung.extensions.map
import software.pelterel.kindersicherung.extensions.switchMap
import software.pelterel.kindersicherung.schedule.TimeConfiguration
import software.pelterel.kindersicherung.screen.navigation.ToolbarNavigator
import software.pelterel.kindersicherung.ui.manage.DebugMenuDialogFragment
import software.pelterel.kindersicherung.ui.manage.EditDisabledDialogFragment
import software.pelterel.kindersicherung.ui.manage.categories.RemoveCategoryDialog
import software.pelterel.kindersicherung.ui.manage.category.common.AppsPageBinder
import software.pelterel.kindersicherung.ui.manage.category.app.AddAppActivity
import software.pelterel.kindersicherung.ui.manage.fragment.ManagerListFragment
import software.pelterel.kindersicherung.ui.manage.renamecategory.RenameCategoryDialog
import software.pelterel.kindersicherung.ui.manage.schedule.DayAdapter
import software.pelterel.kindersicherung.ui.manage.schedule.TimePickerFragment
import software.pelterel.kindersicherung.ui.view.Toolbar
import java.util.BitSet

/**
 * Acts as the day-click listener of `timeRulesAdapter` and as the `TimeConfigurationListener` that
 * `onDayClick` hands to the picker as its target fragment.
 */
class CategoryFragment : ManagerListFragment(), TimePickerFragment.TimeConfigurationListener, DayAdapter.OnDayClickListener {
    private val appListAdapter = AppsAdapter()
    private val timeRulesAdapter = DayAdapter()
    /**
     * Written to the saved state in `onSaveInstanceState` and read back in `onCreate`, so a partly
     * entered tab sequence survives recreation.
     */
    private var menuStep = 0
    /**
     * Requires the fragment to be built by `newInstance`; without that argument the first access
     * throws.
     */
    val category by lazy { arguments!!.getString(KEY_CATEGORY_NAME)!! }
    /**
     * The observers take the mapped value as nullable and treat a null category as absent.
     */
    val categoryLive by lazy { manager.categories.map { it.getCategory(category) } }
    /**
     * The page bindings are lazy and owned by the fragment, not its view, so they outlive
     * `onDestroyView`. Their first access needs an attached context.
     */
    private val appsPage by lazy { CategoryFragmentAppsPageBinding.inflate(LayoutInflater.from(context)) }
    private val timePage by lazy { CheckableListBinding.inflate(LayoutInflater.from(context)) }
    private val blockedTimesPage by lazy {
        BlockedTimeAreasViewBinding.inflate(LayoutInflater.from(context!!)).apply {
            // The callback turns a new allowed-times `BitSet` into a configuration through
            // `withAllowedTimes` on the current category. If `categoryLive` has no value yet, the
            // edit is dropped.
            AppsPageBinder.bind(this, { newConfig: BitSet ->
                categoryLive.value?.let {
                    onTimeConfigurationChanged(
                        it.timeConfiguration.withAllowedTimes(newConfig)
                    )
                }
            }, this@CategoryFragment, categoryLive.map(AllowedTimesMapper), fragmentManager!!, category, this@CategoryFragment)
        }
    }
    /**
     * `SimpleCallback(0, RIGHT)` allows no drag directions and swiping only to the right.
     */
    private val itemTouchHelper =
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder,
            ): Boolean {
                // Returning false means no drag move is ever accepted; with drag flags at 0 no
                // drag starts anyway.
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
                // The adapter position indexes `packageNames`, the same sorted list the adapter
                // shows, so the swiped row maps to its package.
                showUndoSnackbar(appListAdapter.packageNames[viewHolder.adapterPosition])
            }

            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
                if (manager.isActive) super.getMovementFlags(recyclerView, viewHolder) else 0
        })
    /**
     * The count is fixed at 3, and every position above 1 shows the blocked-times page.
     */
    private val pagerAdapter = object : PagerAdapter() {
        override fun getCount() = 3
        // `instantiateItem` returns the page's root view as its key, so an identity check is
        // enough.
        override fun isViewFromObject(view: View, `object`: Any) = view === `object`
        // Each page binding is lazy and created once. destroyItem only detaches its root, so
        // instantiating the same position again re-adds the same view and keeps its state; when
        // this fragment's view goes, onDestroyView detaches the roots from the old pager.
        override fun instantiateItem(container: ViewGroup, position: Int): Any = when (position) {
            0 -> {
                val binding = appsPage
                binding.recyclerView.apply {
                    layoutManager = LinearLayoutManager(this@CategoryFragment.activity)
                    adapter = appListAdapter
                }
                // Swipe to remove is wired only to the app list. getMovementFlags returns 0 while
                // the manager is inactive, which turns swiping off.
                itemTouchHelper.attachToRecyclerView(binding.recyclerView)
                container.addView(binding.root)
                binding.root
            }

            1 -> {
                val binding = timePage
                binding.list.apply {
                    layoutManager = LinearLayoutManager(this@CategoryFragment.context)
                    adapter = timeRulesAdapter
                }
                timeRulesAdapter.onDayClickListener = this@CategoryFragment
                container.addView(binding.root)
                binding.root
            }

            else -> {
                val binding = blockedTimesPage
                container.addView(binding.root)
                binding.root
            }
        }

        // Only the root view is removed; the binding and its adapters stay for the next
        // `instantiateItem`.
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) =
            container.removeView((`object` as View))

        // The order must match the icons that `setupPager` sets by tab index.
        override fun getPageTitle(position: Int) = when (position) {
            0 -> getString(R.string.fragment_category_tab_apps)
            1 -> getString(R.string.time_configuration)
            else -> getString(R.string.block)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts at 0 on a first creation, when there is no saved state.
        menuStep = savedInstanceState?.getInt(KEY_HIDDEN_MENU) ?: 0
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_HIDDEN_MENU, menuStep)
    }

    override fun onDestroyView() {
        // `ViewGroup.addView` throws for a child that already has a parent. The kept page roots
        // are therefore removed from the old pager before the new view's pager adds them again.
        requireView().findViewById<ViewPager>(R.id.pager).removeAllViews()
        super.onDestroyView()
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?,
    ) = layoutInflater.inflate(R.layout.fragment_category, viewGroup, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<FloatingActionButton>(R.id.add_app_button).setOnClickListener {
            // At step 20 the add button opens the debug menu instead of the add-app screen.
            if (menuStep == 20) {
                DebugMenuDialogFragment().showDebugMenu(fragmentManager!!)
            } else {
                val intent = AddAppActivity.createIntent(
                    context!!, category, title
                )
                startActivity(intent)
            }
        }
        // A long click removes the app the same way a swipe does. The boolean from
        // `showUndoSnackbar` reports whether the click was consumed.
        appListAdapter.listener = (object : AppsAdapter.AppLongClickListener {
            override fun onAppLongClick(packageName: String): Boolean {
                return showUndoSnackbar(packageName)
            }
        })
        // `setupToolbar` must come before `observeCategory`, whose observer calls `findItem` on
        // the menu inflated here.
        setupToolbar()
        setupPager()
        observeCategory()
    }

    fun getMenuStep() = menuStep

    fun setupPager() {
        val pager = requireView().findViewById<ViewPager>(R.id.pager)
        pager.adapter = pagerAdapter
        val partTabs = requireView().findViewById<TabLayout>(R.id.part_tabs)
        // Tabs are wired in a posted block, which runs after the current work. `isAdded` guards
        // against the fragment being detached in between.
        partTabs.post {
            if (!isAdded) return@post
            partTabs.setupWithViewPager(requireView().findViewById<ViewPager>(R.id.pager))
            // The `getTabAt` calls rely on the adapter's fixed count of 3.
            partTabs.getTabAt(0)!!.setIcon(R.drawable.ic_format_list_bulleted_black_24dp)
            partTabs.getTabAt(1)!!.setIcon(R.drawable.ic_access_time_black_24dp)
            partTabs.getTabAt(2)!!.setIcon(R.drawable.ic_watch_later_black_24dp)
            // Both selecting and reselecting a tab feed `advanceMenuStep`, so tapping the current
            // tab still counts.
            partTabs.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    requireView().findViewById<ViewPager>(R.id.pager).currentItem = tab.position
                    advanceMenuStep(tab.position)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabReselected(tab: TabLayout.Tab) {
                    advanceMenuStep(tab.position)
                }
            })
        }
        requireView().findViewById<ViewPager>(R.id.pager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, v: Float, i1: Int) {}
                // The add button belongs to the apps page only, so it is hidden on the other two
                // pages.
                override fun onPageSelected(position: Int) {
                    if (position == 0) {
                        requireView().findViewById<FloatingActionButton>(R.id.add_app_button).show()
                    } else {
                        requireView().findViewById<FloatingActionButton>(R.id.add_app_button).hide()
                    }
                }

                override fun onPageScrollStateChanged(i: Int) {}
            })
        // The listener is added before this call, so the jump to page 1 is dispatched to it and
        // hides the add button at start.
        pager.setCurrentItem(1, false)
    }

    fun setupToolbar() {
        ToolbarNavigator.attachToFragment(
            requireView().findViewById<Toolbar>(R.id.toolbar), this
        )
        // The toolbar title is the raw category name.
        requireView().findViewById<AppCompatToolbar>(R.id.toolbar).title = category
        requireView().findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.fragment_category)
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setOnMenuItemClickListener(object : AppCompatToolbar.OnMenuItemClickListener {
                override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                    // Only the three category actions are handled; any other item returns false so
                    // it can be handled elsewhere.
                    when (menuItem.itemId) {
                        R.id.action_fragment_category_remove -> {
                            showRemoveDialog()
                            return true
                        }

                        R.id.action_fragment_category_rename -> {
                            showRenameDialog()
                            return true
                        }

                        R.id.action_fragment_category_time -> {
                            showTimeDialog()
                            return true
                        }
                    }
                    return false
                }
            })
    }

    fun observeCategory() {
        // `switchMap` subscribes again to `manager.status` for each new category value. The sorted
        // list therefore updates when either the category or the status changes.
        val packages = categoryLive.switchMap { category ->
            manager.status.map(SortedAppsMapper(category))
        }
        // The adapter gets all apps, presumably for looking up row details, while `packageNames`
        // decides which rows appear.
        manager.status.observe(viewLifecycleOwner, Observer<ChildProfile> { apps -> appListAdapter.apps = apps.allApps })
        packages.observe(viewLifecycleOwner, Observer<List<String>> {
            appListAdapter.packageNames = it
            // The page switches to its empty state when the category has no apps or is null.
            appsPage.setIsEmpty(it.isEmpty())
        })
        categoryLive.observe(viewLifecycleOwner, Observer<Category?> { category ->
            timeRulesAdapter.timeConfiguration = category?.timeConfiguration
            // The checkbox appears only for an existing category while the manager is enabled and
            // its `versionCode` is at least 91.
            timePage.checkBox.visibility =
                if (category != null && manager.isEnabled && manager.versionCode >= 91) View.VISIBLE else View.GONE
            // A no-op listener is set before isChecked is changed. Otherwise setting the state
            // from data would fire the real listener and write the same configuration back to
            // the manager on every update.
            timePage.checkBox.setOnCheckedChangeListener(NoOpCheckedListener)
            timePage.checkBox.isChecked =
                category?.timeConfiguration?.specifyAllowedTimes ?: false
            timePage.checkBox.setOnCheckedChangeListener(object :
                CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(compoundButton: CompoundButton, checked: Boolean) {
                    // Uses the `category` captured by this observer call; each update installs a
                    // new listener with the fresh value.
                    onTimeConfigurationChanged(
                        category!!.timeConfiguration.withSpecifyAllowedTimes(checked)
                    )
                }
            })
            // Menu visibility is worked out again on every category update, since it depends on
            // both manager flags and category fields.
            requireView().findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_fragment_category_remove)
                .isVisible = manager.isEnabled
            requireView().findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_fragment_category_rename)
                .isVisible = manager.isEnabled && manager.versionCode >= 30
            // Extra time is offered only when the category is time limited and its configuration
            // reports `isLimited`.
            requireView().findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_fragment_category_time)
                .isVisible =
                manager.isEnabled && manager.versionCode >= 30 && category != null && category.timeLimited && category.timeConfiguration.isLimited
        })
    }

    // Counts tab switches; at step 20 the add button opens the debug menu
    private fun advanceMenuStep(position: Int) {
        // Tab 1 counts up to 10 and then stops. Any tab-1 selection above 10 resets the count to
        // 1. Example: ten taps on tab 1 give 10; ten taps on tab 0 then give 20, and one more tap
        // on tab 1 would drop it to 1.
        if (position == 1) {
            if (menuStep > 10) {
                menuStep = 1
            } else if (menuStep != 10) {
                menuStep += 1
            }
        } else if (position == 0 && menuStep >= 10) {
            menuStep += 1
        }
    }

    /**
     * Copies the blocked times of day `dayIndex` onto each day whose index is in `to`; the other
     * days are unchanged. Example: `dayIndex` 0 with `to` [1, 2] gives days 1 and 2 the blocked
     * times of day 0. Nothing happens while `categoryLive` has no value.
     */
    fun updateDays(dayIndex: Int, to: List<Int>) {
        categoryLive.value?.let { category ->
            val blockedTimes =
                category.timeConfiguration.days.get(dayIndex).blockedTimes
            onTimeConfigurationChanged(
                category.timeConfiguration.copy(days = category.timeConfiguration.days
                    .mapIndexed { index, dayConfiguration ->
                        if (to.contains(index)) {
                            dayConfiguration.copy(blockedTimes = blockedTimes)
                        } else dayConfiguration
                    })
            )
        }
    }

    protected fun resolveAppLabel(packageName: String): String {
        // Falls back to the package name when there is no status value or no item for the package.
        return manager.status.value?.getItem(packageName)?.title ?: packageName
    }

    /**
     * The return value tells the long-click listener whether the event was consumed. No snackbar
     * is shown when removePackage returns false.
     */
    fun showUndoSnackbar(packageName: String): Boolean {
        val added = manager.removePackage(packageName)
        if (added) {
            val snackbar = Snackbar.make(
                requireView().findViewById<ViewPager>(R.id.pager),
                getString(R.string.remove_file_confirmation_template, resolveAppLabel(packageName)),
                Snackbar.LENGTH_LONG
            )
            snackbar.setAction(R.string.undo, View.OnClickListener {
                // Undo assigns the package back to this category by name.
                manager.assignPackage(category!!, packageName)
            })
            snackbar.show()
        }
        return added
    }

    /**
     * Editing is only offered while the manager is active. Otherwise a disabled-edit dialog is
     * shown, at most once.
     */
    override fun onDayClick(dayIndex: Int, timeConfiguration: TimeConfiguration) {
        if (manager.isActive) {
            // The picker gets this fragment as its target fragment, and this fragment implements
            // `TimeConfigurationListener`.
            TimePickerFragment.newInstance(dayIndex, timeConfiguration).apply {
                setTargetFragment(this@CategoryFragment, 0)
            }.show(fragmentManager!!)
        } else {
            EditDisabledDialogFragment.showIfNotShown(this)
        }
    }

    override fun onTimeConfigurationChanged(newTimeConfiguration: TimeConfiguration) {
        // Every time edit goes through here: the checkbox, the blocked-times grid, `updateDays`
        // and the picker listener.
        manager.setTimeConfiguration(category, newTimeConfiguration)
    }

    private fun showRemoveDialog() {
        // Each dialog receives only the category name and works from that.
        RemoveCategoryDialog.newInstance(category).showIn(fragmentManager!!)
    }

    private fun showRenameDialog() {
        RenameCategoryDialog.create(category).show(fragmentManager!!)
    }

    private fun showTimeDialog() {
        ExtraTimeDialog.create(category).show(fragmentManager!!)
    }

    /**
     * A null category gives an empty list.
     */
    private class SortedAppsMapper(private val category: Category?) :
        (ChildProfile) -> List<String> {
        override fun invoke(apps: ChildProfile): List<String> {
            return category?.apps.orEmpty().sortedWith(LabelComparator(apps))
        }
    }

    /**
     * Sorts by title and falls back to the package name. `String.compareTo` is case sensitive, so
     * "Zoo" sorts before "apple".
     */
    private class LabelComparator(private val apps: ChildProfile) : Comparator<String> {
        override fun compare(packageName: String, other: String): Int {
            val label1 = apps.getItem(packageName)?.title ?: packageName
            val label2 = apps.getItem(other)?.title ?: other
            return label1.compareTo(label2)
        }

    }

    private object NoOpCheckedListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, checked: Boolean) {}
    }

    /**
     * Without allowed times every minute of the week is allowed, so the blocked-times view always
     * receives a value.
     */
    private object AllowedTimesMapper : (Category?) -> BitSet {
        /**
         * `set(0, 7 * 24 * 60)` sets bits 0 through 10079, because the end index is exclusive.
         */
        override fun invoke(input: Category?): BitSet =
            input?.timeConfiguration?.allowedTimes ?: BitSet().apply { set(0, 7 * 24 * 60) }
    }

    companion object {
        private const val KEY_HIDDEN_MENU = "hiddenMenu"
        /**
         * `newInstance` writes the name under this key and `category` reads it back.
         */
        private const val KEY_CATEGORY_NAME = "category"
        fun newInstance(category: String) = CategoryFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_CATEGORY_NAME, category)
            }
        }
    }
}
