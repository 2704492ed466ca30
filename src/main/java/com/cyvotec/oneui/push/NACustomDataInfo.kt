/*
 * Holds one push message: its display text, sender details, badge count, a silent flag and two
 * nested payload objects, and passes them between components as a Parcelable. The parcel
 * constructor must read fields in exactly the order writeToParcel writes them, so the two change
 * together. Key holds the string names of the payload entries. The helper methods classify the
 * push type and hand clipboard detection to the messenger payload.
 */
package com.cyvotec.oneui.push

import android.os.Parcel
import android.os.Parcelable

class NACustomDataInfo : Parcelable {

    var title : String = ""
    var body : String = ""
    var sound : String = ""             // 사운드
    var pushMode : String = ""          // 푸시모드
    var pushType : String = ""          // 푸시타입
    var senderName : String = ""        // 보낸사람 이름
    var senderPosition : String = ""    // 보낸사람 직급
    var senderNameAndPosition : String = ""    // 보낸사람 이름, 직급
    var senderEmail : String = ""       // 보낸사람 이메일
    var senderEmpId : String = ""       // 보낸사람 사번
    var url : String = ""               // 컨텐트 url
    /**
     * Stored in the parcel as one byte: 1 for true and 0 for false.
     */
    var silentmsgYn : Boolean = false   // 무음 메시지 여부

    // Badge
    var badgeCount : Int = 0

    // Fido 인증 수신 정보
    var fidoAuthBody = NAFidoAuthBody()

    // 메신저 정보
    var messengerBody = NAMsgBody()

    /**
     * String names of the payload entries. The GW_ names match the mode, type and sender fields,
     * and the NOTI_ names match the notification title, body, badge and nested bodies.
     */
    object Key {
        @JvmStatic val GW_PUSH_MODE = "push_mode"
        @JvmStatic val GW_PUSH_TYPE = "push_type"
        @JvmStatic val GW_MSG = "msg"
        @JvmStatic val GW_SENDER_NAME = "sender_name"
        @JvmStatic val GW_SENDER_POSITION = "sender_position"
        @JvmStatic val GW_SENDER_EMAIL = "sender_email"
        @JvmStatic val GW_SENDER_EMPID = "sender_empid"
        @JvmStatic val GW_CONTENT_URL = "url"
        @JvmStatic val GW_SILENT = "silentmsg_yn"

        @JvmStatic val NOTIFICATOIN = "notification"
        @JvmStatic val NOTI_TITLE = "title"
        @JvmStatic val NOTI_BODY = "body"
        @JvmStatic val NOTI_BADGE = "badge"
        @JvmStatic val NOTI_FIDO_BODY = "fido_auth_body"
        @JvmStatic val NOTI_MSG_BODY = "messenger_body"
        @JvmStatic val NOTI_CLIPBOARD = "clipboard"
    }

    // Parcelable -------------
    companion object CREATOR : Parcelable.Creator<NACustomDataInfo> {
        override fun createFromParcel(parcel: Parcel): NACustomDataInfo {
            return NACustomDataInfo(parcel)
        }

        override fun newArray(size: Int): Array<NACustomDataInfo?> {
            return arrayOfNulls(size)
        }
    }

    constructor() { }

    /**
     * Reads in the order that writeToParcel writes: title, body, sound, badge, the mode, type,
     * sender and url strings, the silent byte, then the two nested objects. A change of order on
     * one side would shift every later field.
     */
    constructor(parcel: Parcel) : this() {
        this.title = parcel.readString() ?: ""
        this.body = parcel.readString() ?: ""
        this.sound = parcel.readString() ?: ""
        this.badgeCount = parcel.readInt()

        this.pushMode = parcel.readString() ?: ""
        this.pushType = parcel.readString() ?: ""
        this.senderName = parcel.readString() ?: ""
        this.senderPosition = parcel.readString() ?: ""
        this.senderNameAndPosition = parcel.readString() ?: ""
        this.senderEmail = parcel.readString() ?: ""
        this.senderEmpId = parcel.readString() ?: ""
        this.url = parcel.readString() ?: ""
        // Any nonzero byte reads as true, which matches the 1 or 0 written below.
        this.silentmsgYn = (parcel.readByte() != 0.toByte())

        // A null nested object is replaced with a new default one, so both bodies stay non-null
        // after unparceling.
        this.fidoAuthBody = parcel.readParcelable(NAFidoAuthBody::class.java.classLoader) ?: NAFidoAuthBody()
        this.messengerBody = parcel.readParcelable(NAMsgBody::class.java.classLoader) ?: NAMsgBody()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(body)
        parcel.writeString(sound)
        // badgeCount sits between sound and pushMode because the reader expects an int at that
        // exact position.
        parcel.writeInt(badgeCount)

        parcel.writeString(pushMode)
        parcel.writeString(pushType)
        parcel.writeString(senderName)
        parcel.writeString(senderPosition)
        parcel.writeString(senderNameAndPosition)
        parcel.writeString(senderEmail)
        parcel.writeString(senderEmpId)
        parcel.writeString(url)
        parcel.writeByte(if (silentmsgYn) 1.toByte() else 0.toByte())

        parcel.writeParcelable(fidoAuthBody, flags)
        parcel.writeParcelable(messengerBody, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * True only when pushType is exactly "FAU" or "FAU_MSG". The comparison is case-sensitive, so
     * "fau" gives false.
     */
    fun isFAU() : Boolean {
        var rc = false
        if (this.pushType.equals("FAU") || this.pushType.equals("FAU_MSG")) {
            rc = true
        }
        return rc
    }

    /**
     * The result depends entirely on messengerBody.hasClipboard(). This class does no check of its
     * own.
     */
    fun hasClipboardData() : Boolean {
        return this.messengerBody.hasClipboard()
    }

    override fun toString(): String {
        // The nested bodies appear here through their own toString output.
        return "NACustomDataInfo(title='$title', body='$body', sound='$sound', badgeCount=$badgeCount, pushMode='$pushMode', pushType='$pushType', senderName='$senderName', senderPosition='$senderPosition', senderNameAndPosition='$senderNameAndPosition', senderEmail='$senderEmail', senderEmpId='$senderEmpId', url='$url', silentmsgYn=$silentmsgYn, fidoAuthBody=$fidoAuthBody, messengerBody=$messengerBody)"
    }

}
