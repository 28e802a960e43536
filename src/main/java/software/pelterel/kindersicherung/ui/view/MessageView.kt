/*
 * Inflates view_message into itself and keeps its message TextView, whose text setMessage
 * replaces.
 */
package software.pelterel.kindersicherung.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import software.pelterel.kindersicherung.R

class MessageView(context:Context):FrameLayout(context){

    private val messageText:TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_message,this)
        // This must come after the inflate above, because R.id.message is not a child of this view
        // before it.
        messageText = findViewById(R.id.message)
    }

    fun setMessage(message:String){
        messageText.text = message
    }
}
