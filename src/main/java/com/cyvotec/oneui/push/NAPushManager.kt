/*
 * Turns a JSON push payload string into an NAFcmPushData and asks the push server to log a device
 * out of a company domain. parsePushData reads the sender and mode fields from the root object. It
 * then fills an optional messenger body from the clipboard entry in the message body, and an
 * optional FIDO body from its policy. Last, it reads the title, body and badge from the
 * notification object. unRegisterForCompany does not return the result of its work: the logout
 * request is sent later, from a Firebase callback, and only if a token arrives.
 */
package com.cyvotec.oneui.push

import android.text.TextUtils

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.RemoteMessage
import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.gwwebmsgr.http.HttpPushAPIConnManager
import com.cyvotec.oneui.common.getJSONObjectData
import com.cyvotec.oneui.common.getStringData

import kotlin.jvm.JvmStatic

import kr.co.cyvotec.util.Util

import org.json.JSONArray
import org.json.JSONObject

/**
 * 푸시 유틸 클래스
 */
object NAPushManager {
    /**
     * Holds the object itself, so Java callers can reach the same instance through a static
     * getter.
     */
    @JvmStatic
    val shared = NAPushManager

    /**
     * FCM Data 파싱
     */
    @JvmStatic
    fun parsePushData(customData:String, remoteMessage: RemoteMessage? = null):NAFcmPushData {
        NaLog.log("parsePushData()")
        var customInfo = NACustomDataInfo()
        var fidoBody = NAFidoAuthBody()
        var messengerBody = NAMsgBody()
        // org.json throws JSONException here if customData is not valid JSON, so nothing is parsed
        // or returned.
        val rootObj = JSONObject(customData)
        val pushMode = Util.getJsonStringData(rootObj, NACustomDataInfo.Key.GW_PUSH_MODE)
        val name = Util.getJsonStringData(rootObj, NACustomDataInfo.Key.GW_SENDER_NAME)
        val position = Util.getJsonStringData(rootObj, NACustomDataInfo.Key.GW_SENDER_POSITION)
        val empId = Util.getJsonStringData(rootObj, NACustomDataInfo.Key.GW_SENDER_EMPID)
        val pushType = Util.getJsonStringData(rootObj, NACustomDataInfo.Key.GW_PUSH_TYPE)
        val url = Util.getJsonStringData(rootObj, NACustomDataInfo.Key.GW_CONTENT_URL)
        val silentmsg = Util.getJsonStringData(rootObj, NACustomDataInfo.Key.GW_SILENT)
        val gwMsgBody = Util.getJsonStringData(rootObj, NACustomDataInfo.Key.NOTI_MSG_BODY)
        NaLog.log("NOTI_MSG_BODY : " + gwMsgBody)
        // The messenger body keeps its defaults unless the message body is present and holds a
        // clipboard object; only the uuid is copied from it.
        if (gwMsgBody.isNotEmpty()) {
            var msgBodyObj = JSONObject(gwMsgBody)
            var clipObj: JSONObject? = msgBodyObj.getJSONObjectData(NACustomDataInfo.Key.NOTI_CLIPBOARD)
            if (clipObj != null) {
                val uuid = clipObj.getStringData("uuid")
                var clipboard = NAClipboard()
                clipboard.uuid = uuid
                messengerBody.clipboardData = clipboard
            }
        }
        val gwFidoBody = Util.getJsonStringData(rootObj, NACustomDataInfo.Key.NOTI_FIDO_BODY)
        // The FIDO body keeps its defaults when this field is empty.
        if (TextUtils.isEmpty(gwFidoBody).not()) {
            var fidoBodyObj = JSONObject(gwFidoBody)
            var _result = Util.getJsonStringData(fidoBodyObj, "result")
            var _resultMsg = Util.getJsonStringData(fidoBodyObj, "resultMsg")
            var _loginIdType = Util.getJsonStringData(fidoBodyObj, "loginIdType")
            var _empId = Util.getJsonStringData(fidoBodyObj, "empId")
            var _appID = Util.getJsonStringData(fidoBodyObj, "appID")
            var _cmpId = Util.getJsonStringData(fidoBodyObj, "cmpId")
            var _deptId = Util.getJsonStringData(fidoBodyObj, "deptId")
            var _userId = Util.getJsonStringData(fidoBodyObj, "userId")
            var _token = Util.getJsonStringData(fidoBodyObj, "token")
            var rootPolicyObj = Util.getJSONObject(fidoBodyObj, "policy")
            var accepted = Util.getJSONArray(rootPolicyObj, "accepted")
            var disallowed = Util.getJSONArray(rootPolicyObj, "disallowed")
            var aaIDs = JSONArray()
            // 첫 번째로 aaIDs 를 가진 정책 항목 사용
            for (index in 0..(accepted.length()-1)){
                var policyObj = accepted.getJSONObject(index)
                if (policyObj.isNull("aaIDs").not()){
                    aaIDs = Util.getJSONArray(policyObj, "aaIDs")
                    break
                }
            }
            NaLog.log("aaIDs = " + aaIDs)
            var aaIDList = ArrayList<String>()
            // If no accepted entry had aaIDs, this array is still the empty one built above, so
            // getAcceptedAAIDs ends up as an empty array.
            for (index in 0..(aaIDs.length()-1)) {
                var value_aaIDs = aaIDs.getString(index)
                aaIDList.add(value_aaIDs)
            }
            // The raw accepted and disallowed arrays are stored whole under fixed keys, separate
            // from the flattened aaID list.
            var policy = HashMap<String,JSONArray>()
            policy.put("accepted",accepted)
            policy.put("disallowed",disallowed)
            NaLog.log("accepted = " + accepted)
            NaLog.log("disallowed = " + disallowed)
            NaLog.log("policyMap = " + policy)

            fidoBody.result = _result!!
            fidoBody.resultMsg = _resultMsg!!
            fidoBody.loginIdType = _loginIdType!!
            fidoBody.empId = _empId!!
            fidoBody.appID = _appID!!
            fidoBody.cmpId = _cmpId!!
            fidoBody.deptId = _deptId!!
            fidoBody.userId = _userId!!
            fidoBody.token = _token!!
            fidoBody.policy = policy
            fidoBody.getAcceptedAAIDs = aaIDList.toTypedArray()
        }
        customInfo.pushMode = pushMode!!
        customInfo.pushType = pushType!!
        customInfo.senderName = name!!
        customInfo.senderPosition = position!!
        customInfo.senderEmpId = empId!!
        customInfo.url = url
        // The literal is on the left, so a null value gives false. Only the exact "Y" gives true;
        // "y" or "N" give false.
        customInfo.silentmsgYn =  "Y" == silentmsg
        customInfo.fidoAuthBody = fidoBody
        customInfo.messengerBody = messengerBody
        // 노티
        val gwNotification = Util.getJSONObject(rootObj, NACustomDataInfo.Key.NOTIFICATOIN)
        val title = Util.getJsonStringData(gwNotification, NACustomDataInfo.Key.NOTI_TITLE)
        val body = Util.getJsonStringData(gwNotification, NACustomDataInfo.Key.NOTI_BODY)
        val badge = Util.getJsonIntData(gwNotification, NACustomDataInfo.Key.NOTI_BADGE)
        customInfo.title = title!!
        customInfo.body = body!!
        customInfo.badgeCount = badge

        // A missing RemoteMessage or a missing message id both give an empty string.
        val messageId = remoteMessage?.let {
            it.messageId ?: ""} ?: run { "" }
        // With no RemoteMessage the send time is 0L.
        val sendTime =  remoteMessage?.let {
            it.sentTime } ?: run{ 0L }

        // The fixed empty strings and false are passed as they stand; only the id, time, title,
        // body, badge and customInfo come from the input.
        val fcmPushData = NAFcmPushData(
            "",
            messageId,
            sendTime,
            title,
            body,
            badge,
            "",
            customInfo,
            false)
        return fcmPushData
    }


    /**
     * 회원사 로그아웃
     */
    @JvmStatic
    fun unRegisterForCompany(domain:String, empId:String) {
        // Only a success listener is added, so if the token lookup fails, no logout request is
        // sent.
        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener(object : OnSuccessListener<InstanceIdResult> {
                override fun onSuccess(instanceIdResult:InstanceIdResult) {
                    // Get new Instance ID token
                    val deviceToken = instanceIdResult.getToken()
                    if(!TextUtils.isEmpty(deviceToken)) {
                        // The path is joined straight onto domain, so domain must not end with a
                        // slash or the URL gets a double slash. The trailing "?" is part of the
                        // path string itself.
                        HttpPushAPIConnManager().requestPushLogout(domain+"/ekp/service/openapi/IF_MPUSH_logout?", empId,deviceToken)
                    }
                }
            })

    }
}
