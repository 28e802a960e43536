package software.pelterel.kindersicherung.ui.manage.category.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.binding.BlockedTimeAreasViewBinding
import software.pelterel.kindersicherung.binding.ManageItemBinding
import software.pelterel.kindersicherung.ui.manage.category.common.dialog.CopyBlockedTimeAreasDialog
import java.util.BitSet

/**
 * Binds the blocked-times page of a category: the tiles of the chosen day, an hour each (a quarter
 * of an hour in the detailed mode), allowed or blocked. A tap turns a tile's time the other way
 * and hands the new allowed minutes of the week (bit day * 1440 + minute) to onChange.
 */
object AppsPageBinder {
    private const val MINUTES_PER_DAY = 24 * 60

    /**
     * A span [from, to) of bit indexes into the week, to exclusive; e.g. day 1 at 09:00 with hour
     * tiles is from 1 * 1440 + 540 = 1980, to 2040.
     */
    private class Tile(val from: Int, val to: Int) : RuleItem

    fun bind(binding: BlockedTimeAreasViewBinding, onChange: (BitSet) -> Unit, owner: LifecycleOwner,
             allowedTimes: LiveData<BitSet>, fragmentManager: FragmentManager, category: String?, target: Fragment) {
        val context = binding.root.context
        var allowed = BitSet()
        var tiles = emptyList<Tile>()
        // A tile counts as allowed only when every minute of it is: a partly allowed tile shows
        // blocked, and a tap allows all of it.
        fun isAllowed(tile: Tile) = allowed.get(tile.from, tile.to).cardinality() == tile.to - tile.from
        val adapter = object : RecyclerView.Adapter<BindingViewHolder>() {
            override fun getItemCount() = tiles.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : BindingViewHolder(ManageItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)) {}

            override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
                val tile = tiles[position]
                // from holds the day offset; the remainder is the minute of the day, e.g. 1980 %
                // 1440 = 540, shown as 09:00.
                val minute = tile.from % MINUTES_PER_DAY
                (holder.binding as ManageItemBinding).apply {
                    setText(String.format("%02d:%02d", minute / 60, minute % 60))
                    setRule(tile)
                    setState(if (isAllowed(tile)) RuleState.Allowed else RuleState.Blocked)
                    setListener(object : RuleActionListener {
                        override fun onRuleClicked(rule: RuleItem?) {
                            val clicked = rule as Tile
                            // A copy, so allowed stays as it is until the observer delivers the
                            // new set.
                            val newAllowed = allowed.clone() as BitSet
                            newAllowed.set(clicked.from, clicked.to, !isAllowed(clicked))
                            onChange(newAllowed)
                        }
                    })
                    executePendingBindings()
                }
            }
        }

        fun update() {
            // Before any selection the spinner reports -1; that counts as the first day.
            val day = binding.spinner.selectedItemPosition.coerceAtLeast(0)
            val length = if (binding.checkBox.isChecked) 15 else 60
            // 1440 / 15 = 96 tiles or 1440 / 60 = 24; both lengths divide the day, so the last
            // tile ends at midnight.
            tiles = (0 until MINUTES_PER_DAY step length).map { Tile(day * MINUTES_PER_DAY + it, day * MINUTES_PER_DAY + it + length) }
            adapter.notifyDataSetChanged()
        }

        binding.recyclerView.layoutManager = GridLayoutManager(context, 4)
        binding.recyclerView.adapter = adapter
        binding.spinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item,
            context.resources.getStringArray(R.array.day_names))
        binding.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = update()
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        binding.checkBox.setOnCheckedChangeListener { _, _ -> update() }
        binding.btnHelp.setOnClickListener {
            AlertDialog.Builder(context).setMessage(R.string.blocked_time_areas_help_text)
                .setPositiveButton(R.string.action_ok, null).show()
        }
        binding.btnCopyToOtherDays.setOnClickListener {
            // The copy button needs a category name; bound with null, a tap throws.
            CopyBlockedTimeAreasDialog.newInstance(category!!).apply { setTargetFragment(target, 0) }
                .showDialog(fragmentManager)
        }
        // Each delivered set replaces allowed and rebuilds the tiles.
        allowedTimes.observe(owner, Observer {
            allowed = it
            update()
        })
        // Draws the page before the first value arrives, with nothing allowed.
        update()
    }
}
