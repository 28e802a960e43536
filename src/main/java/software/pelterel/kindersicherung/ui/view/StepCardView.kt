/*
 * A card frame that inflates view_step_card into itself; children added to it later go into the
 * card's container instead of beside it.
 */
package software.pelterel.kindersicherung.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import software.pelterel.kindersicherung.R

class StepCardView(context: Context,attributeSet: AttributeSet):FrameLayout(context,attributeSet){

    /**
     * This is still null while init inflates the card layout, so that layout is added to this
     * frame itself; only views added after init reach the container.
     */
    private var contentContainer:ViewGroup?=null

    init{
        LayoutInflater.from(context).inflate(R.layout.view_step_card,this)
        contentContainer = findViewById<View>(R.id.view_step_card_container) as FrameLayout
    }

    // Once the card is inflated, children go into its content container.
    override fun addView(child: View, index: Int, layoutParams: ViewGroup.LayoutParams) = contentContainer?.addView(child,index,layoutParams)?:super.addView(child,index,layoutParams)
    /**
     * Removal works only on the container's children, never on the card's own layout.
     */
    override fun removeView(view: View) = contentContainer!!.removeView(view)
    override fun removeViewAt(index: Int) = contentContainer!!.removeViewAt(index)
}
