package software.pelterel.kindersicherung.ui.manage

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * What ManageActivity keeps across a recreation.
 */
@Parcelize
data class ManageActivityStatus(
    val categoryName: String?,
    val shownCategoryName: String?,
    val isProcessedFirstLaunch: Boolean
) : Parcelable
