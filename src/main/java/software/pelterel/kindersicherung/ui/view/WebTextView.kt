/*
 * A text view that links web URLs in its text only when some installed activity can view an http
 * URL.
 */
package software.pelterel.kindersicherung.ui.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.util.Linkify
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Allow web links in the text when an app can open them.
 */
class WebTextView(context: Context,attributeSet: AttributeSet):AppCompatTextView(context,attributeSet){

    private val hasWebHandler:Boolean
        get(){
            val i = Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://homepage.example"))
            val s = context.packageManager.queryIntentActivities(i, 0)
            // Each read makes a new query; the only read is at construction, so apps installed
            // later have no effect.
            return s != null && s.size > 0
        }

    init{
        if(hasWebHandler)autoLinkMask = Linkify.WEB_URLS
    }
}
