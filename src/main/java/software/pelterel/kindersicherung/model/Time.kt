/*
 * Holds a time of day as hour and minute and caches minuteOfDay. It is Parcelable by writing hour
 * then minute and reading them back in that order.
 */
package software.pelterel.kindersicherung.model

import android.os.Parcel
import android.os.Parcelable

data class Time(val hour: Int, val minute: Int) : Parcelable {
    val minuteOfDay: Int

    /**
     * Hour outside 0..23 or minute outside 0..59 throws IndexOutOfBoundsException, so Parcel reads
     * and fromMinuteOfDay fail on such values too.
     */
    init {
        if (hour < 0 || hour > 23) {
            throw IndexOutOfBoundsException()
        }
        if (minute < 0 || minute > 59) {
            throw IndexOutOfBoundsException()
        }
        minuteOfDay = minute + hour * 60
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, p1: Int) {
        parcel.writeInt(hour)
        parcel.writeInt(minute)
    }

    class TimeCreator : Parcelable.Creator<Time> {
        override fun createFromParcel(source: Parcel): Time {
            return Time(source.readInt(), source.readInt())
        }

        override fun newArray(p0: Int): Array<Time?> {
            return arrayOfNulls(p0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Time> = TimeCreator()

        /**
         * Inverse of minuteOfDay: 615 gives 615/60 = 10 and 615%60 = 15, so 10:15. 1440 or more,
         * or any negative value, fails in init.
         */
        fun fromMinuteOfDay(minuteOfDay: Int): Time {
            return Time(minuteOfDay / 60, minuteOfDay % 60)
        }

    }


}
