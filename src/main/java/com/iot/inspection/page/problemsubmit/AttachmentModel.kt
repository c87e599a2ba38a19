/*
 * Holds one attachment as a local path and a remote url, and either may be null. It implements
 * Parcelable by hand so it can be put into Intents or Bundles.
 */
package com.iot.inspection.page.problemsubmit

import android.os.Parcel
import android.os.Parcelable
import com.luck.picture.lib.entity.LocalMedia

data class AttachmentModel (var path: String?, var url: String?) : Parcelable {

    /**
     * This field is not written to the parcel, so it is null on any copy rebuilt by
     * createFromParcel.
     */
    var localMedia: LocalMedia? = null

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeString(url)
    }

    companion object CREATOR : Parcelable.Creator<AttachmentModel> {
        override fun createFromParcel(source: Parcel): AttachmentModel {
            return AttachmentModel(
                source.readString(), source.readString()
            )
        }

        override fun newArray(size: Int): Array<AttachmentModel?> {
            return arrayOfNulls(size)
        }
    }

}
