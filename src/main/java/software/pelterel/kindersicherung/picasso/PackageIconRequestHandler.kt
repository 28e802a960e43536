/*
 * Supplies app icons to Picasso for package: URIs built by buildUri. load looks the package up
 * through the application's PackageManager and loads its icon. It then either returns the
 * drawable's own bitmap or draws the icon into a new bitmap of the request's target size. A
 * missing package or a null icon becomes an IOException, which Picasso treats as a failed load.
 */
package software.pelterel.kindersicherung.picasso

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import com.squareup.picasso.Picasso
import com.squareup.picasso.Request
import com.squareup.picasso.RequestHandler
import java.io.IOException

class PackageIconRequestHandler private constructor(context: Context) : RequestHandler() {
    private val packageManager: PackageManager = context.packageManager

    override fun canHandleRequest(data: Request): Boolean {
        return data.uri.scheme == "package"
    }

    override fun load(request: Request, networkPolicy: Int): RequestHandler.Result {
        try {
            val packageName = request.uri.schemeSpecificPart

            val packageInfo = packageManager.getPackageInfo(packageName, 0)

            val drawable = packageInfo.applicationInfo.loadIcon(packageManager)

            if (drawable == null) {
                throw NullPointerException()
            }

            // Drawables that are not bitmaps are drawn into a new bitmap, and so is every icon
            // when shouldRedraw is set. This path needs a positive target width and height,
            // because createBitmap rejects a size of 0.
            if (shouldRedraw || drawable !is BitmapDrawable) {
                val bitmap = Bitmap.createBitmap(request.targetWidth, request.targetHeight, Bitmap.Config.ARGB_8888)

                drawable.setBounds(0, 0, bitmap.width, bitmap.height)
                drawable.draw(Canvas(bitmap))

                return RequestHandler.Result(bitmap, Picasso.LoadedFrom.MEMORY)
            } else {
                return RequestHandler.Result(drawable.bitmap, Picasso.LoadedFrom.MEMORY)
            }
        } catch (e: NullPointerException) {
            throw IOException(e)
        } catch (e: PackageManager.NameNotFoundException) {
            throw IOException(e)
        }

    }

    companion object {
        private val isXiaomi = Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)
        // on Xiaomi devices the icon is always drawn into a new bitmap
        private val shouldRedraw = isXiaomi

        fun create(context: Context): PackageIconRequestHandler {
            // The application context is kept so that the handler, which lives as long as the
            // shared Picasso, does not hold on to an activity.
            return PackageIconRequestHandler(context.applicationContext)
        }

        fun buildUri(packageName: String): Uri {
            return Uri.fromParts("package", packageName, null)
        }
    }
}
