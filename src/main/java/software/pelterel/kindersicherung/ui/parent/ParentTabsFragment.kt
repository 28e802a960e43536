/*
 * Hosts the parent's two tabs, the code page and the child device list, in a ViewPager below a
 * toolbar with a menu. A FragmentPagerAdapter builds the pages and records which one is in front.
 * The NFC callback forwards to that page when the page can create a message. The selected page is
 * saved to settings in onPause and restored in onViewCreated if it is still in range, and the tab
 * strip is linked to the pager after a post.
 */
package software.pelterel.kindersicherung.ui.parent

import android.content.Intent
import android.nfc.NdefMessage
import android.nfc.NfcAdapter
import android.nfc.NfcEvent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.ui.about.AboutActivity
import software.pelterel.kindersicherung.ui.view.Toolbar

class ParentTabsFragment : Fragment(), NfcAdapter.CreateNdefMessageCallback {
    /**
     * Set by setPrimaryItem to the page in front; null until the pager first calls it.
     */
    private var currentFragment: Fragment? = null

    /**
     * Saves the visible page when the user leaves, so the same tab opens next time.
     */
    override fun onPause() {
        super.onPause()

        // Read back in onViewCreated to reopen this page.
        AppSettings.getInstance(context!!).configuration.currentPage = (requireView().findViewById<View>(R.id.pager) as ViewPager).currentItem
    }

    override fun createNdefMessage(nfcEvent: NfcEvent): NdefMessage? {
        val fragment = currentFragment

        // Of the two pages, only ParentCodeFragment implements the callback, so no message is sent
        // on the device list tab or before any page is primary.
        return if (fragment is NfcAdapter.CreateNdefMessageCallback) {
            fragment.createNdefMessage(nfcEvent)
        } else null

    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_parent_tabs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.overview)
        requireView().findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_parent)
        requireView().findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.menu_fragment_welcome_about) {
                // About opens in a new task and reports the item as handled; the password item
                // starts its activity but then reaches the false return like any unknown item.
                startActivity(Intent(context, AboutActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return@setOnMenuItemClickListener true
            } else if (item.itemId == R.id.menu_fragment_parent_password) {
                startActivity(Intent(context, SetParentPasswordActivity::class.java))
            }

            false
        }



        // Setup the ViewPager with a sectionsPagerAdapter.
        val sectionsPagerAdapter = object : FragmentPagerAdapter(childFragmentManager) {
            // Titles for the two pages; any other position gets no title.
            override fun getPageTitle(position: Int): CharSequence? {
                return if (position == 0) {
                    getString(R.string.learn_overview)
                } else if (position == 1) {
                    getString(R.string.overview_child_devices)
                } else {
                    null
                }
            }

            override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
                // The pager calls this repeatedly, and the identity check changes the field only
                // when the front page changes.
                if (currentFragment !== obj) {
                    currentFragment = obj as Fragment
                }
                super.setPrimaryItem(container, position, obj)
            }

            // Pages are created through childFragmentManager, so they belong to this fragment.
            // Position 0 is the code page and 1 is the device list; any other position throws, and
            // a getCount of 2 never asks for one.
            override fun getItem(position: Int): Fragment {

                return when (position) {
                    0 -> {
                        ParentCodeFragment()
                    }
                    1 -> {

                        ChildDevicesFragment()
                    }
                    else -> throw IllegalArgumentException()
                }
            }

            override fun getCount(): Int {
                return 2
            }


        }
        requireView().findViewById<ViewPager>(R.id.pager).adapter = sectionsPagerAdapter

        val currentItem = AppSettings.getInstance(context!!).configuration.currentPage
        // Ignores a stored index outside the adapter; a saved 3 with a count of 2 leaves the pager
        // on its default first page.
        if (currentItem < (requireView().findViewById<View>(R.id.pager) as ViewPager).adapter!!.count) {

            requireView().findViewById<ViewPager>(R.id.pager).currentItem = currentItem

        }



        // Posted so tab setup runs later on the main thread's queue. setupWithViewPager rebuilds
        // the tabs from the page titles, so the icons can only be set afterwards, and getTabAt
        // relies on both pages being present.
        requireView().findViewById<View>(R.id.part_tabs).post {
            requireView().findViewById<TabLayout>(R.id.part_tabs).setupWithViewPager(requireView().findViewById<View>(R.id.pager) as ViewPager)
            requireView().findViewById<TabLayout>(R.id.part_tabs).getTabAt(0)!!.setIcon(R.drawable.ic_learn_24dp)
            requireView().findViewById<TabLayout>(R.id.part_tabs).getTabAt(1)!!.setIcon(R.drawable.ic_notice_24dp)

        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
