/*
 * Carries one push message's ids, send time, display text, badge, sound, a nested NACustomDataInfo
 * and a clicked flag, and lets it travel between Android components as a Parcelable. writeToParcel
 * writes the fields in a fixed order, and the Parcel constructor reads them back in that same
 * order so CREATOR can rebuild the object. Any new field must take the same slot on both sides.
 */
package com.cyvotec.oneui.push

import android.os.Parcel
import android.os.Parcelable

/**
 * @property gcmSenderId            [String]        GCM 아이디
 * @property gcmMessageId           [String]        GCM msg 아이디
 * @property sendTime               [Long]          Push 보낸시간
 * @property title                  [String]        title
 * @property body                   [String]        body
 * @property badge                  [Int]           badge number
 * @property sound                  [String]        sound
 *
 * @property customData             [NACustomDataInfo] customData
 *
 * @property isNotiClicked          [Boolean]       노티피케이션 클릭여부
 */
class NAFcmPushData(
    var gcmSenderId:  String = "",
    var gcmMessageId: String = "",
    var sendTime:     Long   = 0L,
    var title:        String = "",
    var body:         String = "",
    var badge:        Int    = 0,
    var sound:        String = "",

    var customData:   NACustomDataInfo = NACustomDataInfo(),

    var isNotiClicked: Boolean = false
) : Parcelable
{

    // Starts from the all-default primary constructor, then overwrites each field in turn; the
    // Parcel holds no field names, so the read order must match writeToParcel exactly.
    constructor(parcel: Parcel) : this() {
        gcmSenderId    = parcel.readString() ?: ""
        gcmMessageId   = parcel.readString() ?: ""
        sendTime       = parcel.readLong()
        title          = parcel.readString() ?: ""
        body           = parcel.readString() ?: ""
        badge          = parcel.readInt()
        sound          = parcel.readString() ?: ""
        // The nested class's own class loader is passed so its creator can be found; if null comes
        // back, an empty NACustomDataInfo takes its place.
        customData     = parcel.readParcelable<NACustomDataInfo>(NACustomDataInfo::class.java.classLoader)?: NACustomDataInfo()
        // The flag travels as one byte, so any nonzero byte reads back as true.
        isNotiClicked  = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(gcmSenderId)
        parcel.writeString(gcmMessageId)
        parcel.writeLong(sendTime)
        parcel.writeString(title)
        parcel.writeString(body)
        parcel.writeInt(badge)
        parcel.writeString(sound)
        parcel.writeParcelable(customData, flags)
        // Written as 1 or 0 to match the byte read in the Parcel constructor.
        parcel.writeByte(if (isNotiClicked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "NAPushData(gcmSenderId='$gcmSenderId', gcmMessageId='$gcmMessageId', sendTime=$sendTime, title='$title', body='$body', badge=$badge, sound='$sound', customData=$customData, isNotiClicked=$isNotiClicked)"
    }

    // Android finds the static field named CREATOR when unparcelling, which the companion provides
    // by that name.
    companion object CREATOR : Parcelable.Creator<NAFcmPushData> {
        override fun createFromParcel(parcel: Parcel): NAFcmPushData {
            return NAFcmPushData(parcel)
        }

        override fun newArray(size: Int): Array<NAFcmPushData?> {
            return arrayOfNulls(size)
        }
    }

}
