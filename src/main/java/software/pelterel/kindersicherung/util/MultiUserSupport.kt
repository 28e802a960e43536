/*
 * Answers two multi-user questions for Android. The first is whether the device supports several
 * users, found once through reflection on UserManager. The second is whether the calling process
 * runs as the primary user, judged by its user serial number.
 */
package software.pelterel.kindersicherung.util

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.os.Process
import android.os.UserManager

object MultiUserSupport {

    private val hasJellyBeanMr1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
    /**
     * Evaluated once, when the object is first used. Below API 17 the reflective lookup is skipped
     * and the result is false.
     */
    private val multiUserEnabled = hasJellyBeanMr1 && readSupportsMultipleUsers()

    private fun  readSupportsMultipleUsers() : Boolean {
        var can = false
        try {
            val method = UserManager::class.java.getDeclaredMethod("supportsMultipleUsers")
            // The method is called as static, so the receiver is null. A missing method or a
            // non-Boolean result throws, which leaves can false.
            can = method.invoke(null) as Boolean
        } catch (e: Exception) {
            // no reflection, thus no support.
        }
        return can
    }

    fun isMultiUserEnabled(): Boolean {
        return multiUserEnabled
    }

    @TargetApi(17)
    fun isOwnerUser(context: Context): Boolean {
        // Stays true below API 17 or when no UserManager service is returned.
        var isOwner = true
        if(hasJellyBeanMr1) {
            val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager?
            if (userManager != null) {
                // The user handle can only be obtained on 4.2 and up
                val userHandle = Process.myUserHandle()
                // serial number of 0 indicates a primary user.
                val userSerialNumber = userManager.getSerialNumberForUser(userHandle)
                if (userSerialNumber != 0L) {
                    isOwner = false
                }
            }
        }
        return isOwner
    }
}
