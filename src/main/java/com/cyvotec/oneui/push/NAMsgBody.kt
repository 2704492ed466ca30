/*
 * Wraps an optional NAClipboard payload so it can be parcelled; hasClipboard lets callers check
 * whether this message carries clipboard data.
 */
package com.cyvotec.oneui.push

import android.os.Parcel
import android.os.Parcelable

class NAMsgBody() : Parcelable
{
    var clipboardData: NAClipboard? = null

    constructor(parcel: Parcel) : this() {
        // If null was written, this yields null and clipboardData stays empty.
        clipboardData = parcel.readParcelable(NAClipboard::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(clipboardData, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "NAMsgBody(clipboardData=$clipboardData)"
    }

    // True only when clipboardData is non-null.
    fun hasClipboard() : Boolean{
        // 클립보드용 요청임
        if( null != clipboardData ) { return true}
        return false
    }


    companion object CREATOR : Parcelable.Creator<NAMsgBody> {
        override fun createFromParcel(parcel: Parcel): NAMsgBody {
            return NAMsgBody(parcel)
        }

        override fun newArray(size: Int): Array<NAMsgBody?> {
            return arrayOfNulls(size)
        }
    }
}
