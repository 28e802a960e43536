package software.pelterel.kindersicherung.restriction

import com.orhanobut.hawk.Hawk

/**
 * Whether this device is locked by the password of a child device (ChildSettings keeps the flag).
 */
class Restrictions private constructor() {
    /**
     * False until the locked_device flag is stored as true.
     */
    fun isLocked(): Boolean = Hawk.get("locked_device", false)

    companion object {
        private val instance = Restrictions()

        @JvmStatic
        fun getInstance() = instance
    }
}
