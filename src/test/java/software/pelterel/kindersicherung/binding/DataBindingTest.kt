package software.pelterel.kindersicherung.binding

import software.pelterel.kindersicherung.AppTest
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.ui.manage.category.common.RuleState
import software.pelterel.kindersicherung.ui.manage.timearea.TimeAreaRowListener

@RunWith(RobolectricTestRunner::class)
class DataBindingTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()
    private val inflater = LayoutInflater.from(context)

    @Test
    fun timeAreaRowShowsItsEndAndStartAndReportsWhichWasTapped() {
        val clicks = mutableListOf<String>()
        val binding = DataBindingUtil.inflate<ItemCardBinding>(inflater, R.layout.time_area_view, null, false)
        binding.setName("06:30")
        binding.setDetail("20:15")
        binding.setListener(object : TimeAreaRowListener {
            override fun onStartClick() { clicks += "start" }
            override fun onEndClick() { clicks += "end" }
        })
        binding.executePendingBindings()

        val row = (binding.root as android.view.ViewGroup).getChildAt(0) as LinearLayout
        // The first button shows the name and reports onEndClick, the second shows the detail and
        // reports onStartClick.
        val (endButton, startButton) = listOf(row.getChildAt(0) as Button, row.getChildAt(1) as Button)
        assertEquals("06:30", endButton.text.toString())
        assertEquals("20:15", startButton.text.toString())
        startButton.performClick()
        endButton.performClick()
        assertEquals(listOf("start", "end"), clicks)
    }

    @Test
    fun childDeviceRowShowsNameAndBatteryOrTheFallbackName() {
        val binding = DataBindingUtil.inflate<DetailCardBinding>(inflater, R.layout.view_child_device, null, false)
        binding.setTitle("Tablet")
        binding.setDetail("80 %")
        binding.setChecked(true)
        binding.executePendingBindings()

        // The title is the container's second child.
        val titleView = binding.container.getChildAt(1) as android.widget.TextView
        assertEquals("Tablet", titleView.text.toString())
        assertEquals("80 %", binding.detailView.text.toString())
        assertEquals(View.VISIBLE, binding.detailView.visibility)
        // A shown detail carries a drawable at its start.
        assertNotNull(binding.detailView.compoundDrawablesRelative[0])
        assertEquals(View.GONE, binding.summaryView.visibility)

        // An empty title falls back to the unnamed text.
        binding.setTitle("")
        binding.executePendingBindings()
        assertEquals(context.getString(R.string.child_device_unnamed), titleView.text.toString())
    }

    @Test
    fun minuteTileTakesTheColourOfItsState() {
        val binding = ManageItemBinding.inflate(inflater, null, false)
        binding.setState(RuleState.Blocked)
        binding.setEnabled(false)
        binding.executePendingBindings()
        // While disabled the tile takes the colour of its state; once enabled, tile_enabled wins
        // over Blocked.
        assertEquals(context.getColor(R.color.tile_blocked), (binding.root.background as ColorDrawable).color)

        binding.setEnabled(true)
        binding.executePendingBindings()
        assertEquals(context.getColor(R.color.tile_enabled), (binding.root.background as ColorDrawable).color)
    }

    @Test
    fun mapperKnowsOnlyItsOwnLayouts() {
        val mapper = software.pelterel.kindersicherung.DataBinderMapperImpl()
        val plainView = inflater.inflate(android.R.layout.simple_list_item_1, null)

        // A view from a framework layout gets no binder here.
        assertNull(mapper.getDataBinder(DataBindingUtil.getDefaultComponent(), plainView, android.R.layout.simple_list_item_1))
        assertEquals(R.layout.view_app, mapper.getLayoutId("layout/view_app_0"))
        // An unknown tag gives 0, not an exception.
        assertEquals(0, mapper.getLayoutId("layout/unknown_0"))
        assertTrue(DataBindingUtil.inflate<ImageRowBinding>(inflater, R.layout.view_app, null, false) is ImageRowBindingImpl)
    }
}
