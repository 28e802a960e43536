/*
 * Holds a calendar date as three plain ints, with no range checks, and lets Android pass it
 * through a Parcel. writeToParcel writes year, month and dayOfMonth in that order, and DateCreator
 * reads them back in the same order, so both must change together.
 */
package software.pelterel.kindersicherung.model

import android.os.Parcel
import android.os.Parcelable

data class Date(val year: Int, val month: Int, val dayOfMonth: Int) : Parcelable {


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, p1: Int) {
        parcel.writeInt(year)
        parcel.writeInt(month)
        parcel.writeInt(dayOfMonth)
    }

    class DateCreator : Parcelable.Creator<Date> {
        override fun createFromParcel(source: Parcel): Date {
            return Date(source.readInt(), source.readInt(), source.readInt())
        }

        override fun newArray(p0: Int): Array<Date?> {
            return arrayOfNulls(p0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Date> = DateCreator()


    }
}
