/*
 * A ViewFlipper that swallows an IllegalArgumentException thrown while it detaches from the
 * window.
 */
package software.pelterel.kindersicherung.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ViewFlipper

class SafeViewFlipper : ViewFlipper {
    constructor(context:Context):this(context,null)

    override fun onDetachedFromWindow() = try{
        super.onDetachedFromWindow()
    }catch(ignored:IllegalArgumentException){
        // Stops the flip timer so no further flips are scheduled for the detached view.
        stopFlipping()
        // IGNORED
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
