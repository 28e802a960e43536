package software.pelterel.kindersicherung.ui

import android.widget.SeekBar

/**
 * Convenience wrapper around a SeekBar listener that does nothing with the onStartTrackingTouch/onStopTrackingTouch
 * callbacks
 */
fun SeekBar.setOnSeekBarChangeListener(listener: (seekBar: SeekBar?, progress: Int, fromUser: Boolean) -> Unit) {
    setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        // Only progress changes reach the listener; fromUser tells whether the user moved the bar
        // or code changed its progress.
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) = listener(seekBar, progress, fromUser)

        override fun onStartTrackingTouch(seekBar: SeekBar?) {}

        override fun onStopTrackingTouch(seekBar: SeekBar?) {}
    })
}
