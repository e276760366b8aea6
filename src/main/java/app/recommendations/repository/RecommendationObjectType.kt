/*
 * Describes a recommended object's type and optional subtype, and makes it Parcelable by hand:
 * writeToParcel writes both strings, and the nested creator reads them back through the static
 * CREATOR field that Android looks up.
 */
package app.recommendations.repository

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class RecommendationObjectType(
    val type: String,
    val subtype: String?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Order matters: createFromParcel reads type first and subtype second, so these writes
        // must stay in the same order.
        parcel.writeString(type)
        parcel.writeString(subtype)
    }

    class RecommendationObjectTypeCreator : Parcelable.Creator<RecommendationObjectType> {
        override fun createFromParcel(parcel: Parcel): RecommendationObjectType =
            RecommendationObjectType(parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<RecommendationObjectType?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecommendationObjectType> = RecommendationObjectTypeCreator()
    }
}
