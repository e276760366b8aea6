package app.share.data

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

/**
 * What a share shows and sends: the item's thumbnail and title, the preferred line (event title) with
 * its fallback (app name), the detail lines (time, venue), and the link.
 */
class ShareData(
    val thumbnail: Bitmap?,
    val title: String,
    val preferredItem: Item?,
    val defaultItem: Item?,
    val items: List<Item>,
    val link: String
) : Parcelable {
    class Item(val text: String?)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(thumbnail, flags)
        dest.writeString(title)
        dest.writeString(preferredItem?.text)
        dest.writeString(defaultItem?.text)
        dest.writeStringList(items.map { it.text })
        dest.writeString(link)
    }

    companion object CREATOR : Parcelable.Creator<ShareData> {
        override fun createFromParcel(source: Parcel): ShareData = ShareData(
            source.readParcelable(Bitmap::class.java.classLoader),
            source.readString().orEmpty(),
            Item(source.readString()),
            Item(source.readString()),
            source.createStringArrayList().orEmpty().map { Item(it) },
            source.readString().orEmpty()
        )

        override fun newArray(size: Int): Array<ShareData?> = arrayOfNulls(size)
    }
}
