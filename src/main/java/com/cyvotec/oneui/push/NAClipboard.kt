/*
 * Parcelable wrapper around a single uuid string, so it can be passed through Android Parcels and
 * Bundles.
 */
package com.cyvotec.oneui.push

import android.os.Parcel
import android.os.Parcelable

class NAClipboard : Parcelable {

    var uuid: String = ""

    companion object CREATOR : Parcelable.Creator<NAClipboard> {
        override fun createFromParcel(parcel: Parcel): NAClipboard {
            return NAClipboard(parcel)
        }

        override fun newArray(size: Int): Array<NAClipboard?> {
            return arrayOfNulls(size)
        }
    }

    constructor() {}

    constructor(parcel: Parcel) : this() {
        // A null read from the parcel becomes an empty string, so uuid is never null after
        // unparceling.
        this.uuid = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The only value written, so the parcel constructor reads exactly one string back.
        parcel.writeString(uuid)
    }

    override fun toString(): String {
        return "NAClipboard(uuid='$uuid')"
    }

    override fun describeContents(): Int {
        return 0
    }
}
