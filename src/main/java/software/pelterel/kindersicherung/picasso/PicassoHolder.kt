package software.pelterel.kindersicherung.picasso

import android.content.Context
import com.squareup.picasso.Picasso

/**
 * Builds one Picasso instance on first use, with the barcode and package-icon handlers added.
 */
object PicassoHolder {
    private val lock = Any()
    @Volatile private var picasso: Picasso? = null

    fun getPicasso(context: Context): Picasso {
        // The volatile field lets later calls skip the lock. The second check inside the lock
        // stops two threads from both building an instance.
        if(picasso == null) {
            synchronized(lock) {
                if (picasso == null) {
                    val builder = Picasso.Builder(context)
                    builder.addRequestHandler(BarcodeRequestHandler)
                    builder.addRequestHandler(PackageIconRequestHandler.create(context))
                    picasso = builder.build()
                }
            }
        }

        return picasso ?: throw NullPointerException()
    }
}
