package software.pelterel.kindersicherung.ui.authentication

import android.os.Parcel
import android.os.Parcelable

/**
 * Why the password is asked for, shown on the authentication screen.
 */
data class AuthenticationReasonData(val reason: Reason, val extra: String? = null) : Parcelable {
    enum class Reason {
        SetupStep,
        ManipulationAttempt,
        EditContactWhitelist,
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reason.name)
        parcel.writeString(extra)
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<AuthenticationReasonData> {
            override fun createFromParcel(parcel: Parcel) =
                AuthenticationReasonData(Reason.valueOf(parcel.readString()!!), parcel.readString())

            override fun newArray(size: Int) = arrayOfNulls<AuthenticationReasonData>(size)
        }
    }
}
