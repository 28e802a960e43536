/*
 * A frame layout that always sets equal measured width and height.
 */
package software.pelterel.kindersicherung.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class SquareFrameLayout(context: Context,attributeSet: AttributeSet):FrameLayout(context,attributeSet) {
    // Without size hints, measure normally and shrink to the smaller side; otherwise use an exact square.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val mw = MeasureSpec.getSize(widthMeasureSpec)
        val mh = MeasureSpec.getSize(heightMeasureSpec)
        if (mw == 0 && mh == 0)super.onMeasure(widthMeasureSpec,heightMeasureSpec).let {
            // Uses the smaller natural side, so 120 by 80 becomes 80 by 80.
            Math.min(measuredWidth,measuredHeight).let{setMeasuredDimension(it,it)}
        }else{
            // A single nonzero size wins outright, and two nonzero sizes give the smaller one: 300
            // by 0 gives 300 by 300, and 300 by 200 gives 200 by 200.
            val mv = MeasureSpec.makeMeasureSpec(if (mw == 0 || mh == 0)Math.max(mw,mh)else Math.min(mw,mh),MeasureSpec.EXACTLY)
            super.onMeasure(mv,mv)
        }
    }
}
