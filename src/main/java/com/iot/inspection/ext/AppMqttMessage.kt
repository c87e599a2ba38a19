/*
 * Holds an MQTT topic and text payload as a parcelable value that can be passed through intents or
 * bundles.
 */
package com.iot.inspection.ext

import android.os.Parcel
import android.os.Parcelable

data class AppMqttMessage(
    val topic: String,
    val payload: String
): Parcelable {
    /**
     * Reads topic then payload, the order writeToParcel writes them; a null string read from the
     * parcel throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(topic)
        parcel.writeString(payload)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AppMqttMessage> {
        override fun createFromParcel(parcel: Parcel): AppMqttMessage {
            return AppMqttMessage(parcel)
        }

        override fun newArray(size: Int): Array<AppMqttMessage?> {
            return arrayOfNulls(size)
        }
    }

}
