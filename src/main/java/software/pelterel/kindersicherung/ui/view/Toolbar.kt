/*
 * A toolbar that starts with white title and subtitle text.
 */
package software.pelterel.kindersicherung.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

class Toolbar(context: Context,attributeSet: AttributeSet):androidx.appcompat.widget.Toolbar(context,attributeSet){
    init {
        setTitleTextColor(Color.WHITE)
        setSubtitleTextColor(Color.WHITE)
    }
}
