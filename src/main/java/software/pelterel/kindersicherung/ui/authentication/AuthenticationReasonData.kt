/*
 * Carries the reason for asking the password from the caller to the authentication screen as a
 * Parcelable extra, and maps it to the text shown there.
 */
package software.pelterel.kindersicherung.ui.authentication

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import software.pelterel.kindersicherung.R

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

    /**
     * The reason goes by its enum name and then the extra, the order in which createFromParcel
     * reads them back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reason.name)
        parcel.writeString(extra)
    }

    /**
     * The text that tells the user why the password or a parent's code is asked for.
     */
    object messages {
        fun format(context: Context, data: AuthenticationReasonData?): String = context.getString(
            when (data?.reason) {
                Reason.SetupStep -> R.string.authentication_reason_setup
                Reason.ManipulationAttempt -> R.string.authentication_reason_manipulation
                Reason.EditContactWhitelist -> R.string.authentication_reason_contacts
                // Null is the case of an intent without a reason extra.
                null -> R.string.authentication_reason_none
            }
        )
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<AuthenticationReasonData> {
            // valueOf throws if the name matches no Reason, so parcels must come from
            // writeToParcel.
            override fun createFromParcel(parcel: Parcel) =
                AuthenticationReasonData(Reason.valueOf(parcel.readString()!!), parcel.readString())

            // Returns an array of the requested size, filled with nulls.
            override fun newArray(size: Int) = arrayOfNulls<AuthenticationReasonData>(size)
        }
    }
}
