package software.pelterel.kindersicherung.prefs

import com.orhanobut.hawk.Hawk
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * One setting stored with Hawk under [key]; [default] stands while nothing is stored.
 */
class Preference<T>(private val key: String, private val default: T) {
    /**
     * Returns default when nothing is stored under key.
     */
    fun get(): T = Hawk.get(key, default)

    fun set(value: T) {
        Hawk.put(key, value)
    }

    /**
     * Removes the key, so get returns default again.
     */
    fun clear() {
        Hawk.delete(key)
    }

    fun asProperty() = object : ReadWriteProperty<Any?, T> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): T = get()

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = set(value)
    }
}
