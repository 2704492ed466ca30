/*
 * Holds a set of string fields (result, ids, token, sender and url), a policy map and a
 * getAcceptedAAIDs string array, and moves them through a Parcel. Each value is mutable and starts
 * empty, so an instance from the no-arg constructor is usable before anything is set. The Parcel
 * constructor and writeToParcel share one order: twelve strings, then the array. CREATOR links
 * both sides for the framework.
 */
package com.cyvotec.oneui.push

import android.os.Parcel
import android.os.Parcelable

class NAFidoAuthBody(): Parcelable
{

    var result = ""
    var resultMsg = ""
    var loginIdType = ""
    var empId = ""
    var appID = ""
    var cmpId = ""
    var deptId = ""
    var userId = ""
    var token = ""
    var senderEmail = ""
    var senderEmpId = ""
    var url = ""
    var policy: Map<String, Any> = mapOf()
    // toString prints this with contentToString, so the elements appear instead of the array's
    // identity.
    var getAcceptedAAIDs: Array<String> = arrayOf()


    // Each readString falls back to an empty string when null was read, so every string field
    // stays non-null.
    constructor(parcel: Parcel) : this() {
        result = parcel.readString() ?: ""
        resultMsg = parcel.readString() ?: ""
        loginIdType = parcel.readString() ?: ""
        empId = parcel.readString() ?: ""
        appID = parcel.readString() ?: ""
        cmpId = parcel.readString() ?: ""
        deptId = parcel.readString() ?: ""
        userId = parcel.readString() ?: ""
        token = parcel.readString() ?: ""
        senderEmail = parcel.readString() ?: ""
        senderEmpId = parcel.readString() ?: ""
        url = parcel.readString() ?: ""
        // If createStringArray returns null, an empty array is used instead; it must stay last to
        // match the write side.
        getAcceptedAAIDs = parcel.createStringArray() ?: arrayOf()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(result)
        parcel.writeString(resultMsg)
        parcel.writeString(loginIdType)
        parcel.writeString(empId)
        parcel.writeString(appID)
        parcel.writeString(cmpId)
        parcel.writeString(deptId)
        parcel.writeString(userId)
        parcel.writeString(token)
        parcel.writeString(senderEmail)
        parcel.writeString(senderEmpId)
        parcel.writeString(url)
        // Writes the array's length and then each element, which createStringArray reads back in
        // the Parcel constructor.
        parcel.writeStringArray(getAcceptedAAIDs)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "NAFidoAuthBody(result='$result', resultMsg='$resultMsg', loginIdType='$loginIdType', empId='$empId', appID='$appID', cmpId='$cmpId', deptId='$deptId', userId='$userId', token='$token', senderEmail='$senderEmail', senderEmpId='$senderEmpId', url='$url', policy=$policy, getAcceptedAAIDs=${getAcceptedAAIDs.contentToString()})"
    }

    // Named CREATOR because Android looks up that static field to rebuild instances from a Parcel.
    companion object CREATOR : Parcelable.Creator<NAFidoAuthBody> {
        override fun createFromParcel(parcel: Parcel): NAFidoAuthBody {
            return NAFidoAuthBody(parcel)
        }

        override fun newArray(size: Int): Array<NAFidoAuthBody?> {
            return arrayOfNulls(size)
        }
    }

}
