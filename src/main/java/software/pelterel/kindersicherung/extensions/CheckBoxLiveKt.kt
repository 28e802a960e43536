/*
 * Exposes a check box's checked state as LiveData, starting from its current state and updated on
 * every toggle.
 */
package software.pelterel.kindersicherung.extensions

import android.widget.CheckBox
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

fun CheckBox.isCheckedLive(): LiveData<Boolean> {
	return MutableLiveData<Boolean>().also {
		it.value = this.isChecked

		this.setOnCheckedChangeListener { _, isChecked ->
			it.value = isChecked
		}
	}
}
