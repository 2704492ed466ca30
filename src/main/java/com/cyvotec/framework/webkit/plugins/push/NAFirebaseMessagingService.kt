/*
 * Routes each incoming push by the parsed contents of its customData entry. Clipboard pushes start
 * a download on the main dispatcher and open the clipboard screen when the app is in the
 * foreground. FAU pushes go to MPushUtil. All other pushes go through processMessage, which first
 * depends on holiday data: when the stored check date is not today, the holiday request runs first
 * and processing waits for its callback.
 */
package com.cyvotec.framework.webkit.plugins.push

import android.content.Intent
import android.text.TextUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.cyvotec.gwwebmsgr.common.AppLauncher
import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.gwwebmsgr.common.NotificationServiceManager
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore
import com.cyvotec.oneui.clip.ClipDataManager
import com.cyvotec.oneui.common.BaseCoroutineScope
import com.cyvotec.oneui.datastore.NAProperties
import com.cyvotec.oneui.push.NAPushManager
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

class NAFirebaseMessagingService : FirebaseMessagingService(), BaseCoroutineScope {

    override val job: Job = Job()
    /**
     * Logs the message, each stack frame and each suppressed exception for any uncaught failure in
     * a coroutine launched here.
     */
    override val coroutineExceptionHandler: CoroutineExceptionHandler =
        object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                NaLog.log("CoroutineExceptionHandler\n${exception.message}")
                exception.stackTrace.forEach {
                    NaLog.log("stackTrace $it")
                }
                exception.suppressed.forEach {
                    NaLog.log("suppressed $it")
                }
            }
        }
    /**
     * Coroutines started by this service run on the main thread, are children of job and report
     * failures to the handler above.
     */
    override val coroutineContext: CoroutineContext =
        Dispatchers.Main + job + coroutineExceptionHandler

    override fun releaseCoroutine() {
    }
    override fun onCreate() {
        NaLog.log("NAFirebaseMessagingService onCreate()")
        super.onCreate()
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        NaLog.log("onMessageReceived()")

        // Messages without a customData entry are ignored.
        val customData:String? = remoteMessage.data["customData"]
        if(customData != null){
            NaLog.log("customDataString = \n$customData")
            val customDataObj = NAPushManager.parsePushData(customData = customData).customData
            NaLog.log("parse customData = \n$customDataObj")

            // The clipboard check comes before FAU, so a payload that matches both is treated as
            // clipboard.
            if(customDataObj.hasClipboardData()) {
                val clipboardData = customDataObj.messengerBody.clipboardData
                // The download runs asynchronously, so the clipboard screen below may open before
                // it finishes.
                if(clipboardData != null) {
                    launch {
                        ClipDataManager.downladClip(this@NAFirebaseMessagingService.applicationContext, clipboardData.uuid, token = NAProperties.shared.authorization)
                    }
                }


                if(AppLauncher.isAppIsInBackground(this).not()) {
                    ClipDataManager.openNaonClipboard(this.applicationContext)
                }
            }else if(customDataObj.isFAU()) {
                NaLog.log("FAU 데이터를 처리합니다..")
                // The raw string is passed on, not the parsed object.
                MPushUtil.getInstance(this).processFAUMessage(customData)
            } else {
                NaLog.log("일반 푸시 데이터를 처리합니다..")
                val propertyDataStore = PropertyDataStore.NC()
                val checkDate = propertyDataStore.checkHolidayDate
                val curDate = NotificationServiceManager.getCurentDateText()

                // A non-empty stored date equal to today's text means the message is processed at
                // once. An empty or older date takes the refresh branch.
                if (!TextUtils.isEmpty(checkDate) && checkDate.equals(curDate)) {
                    //  메시지 처리  //
                    processMessage(remoteMessage,customData)
                } else {
                    //  기존에 저장된 오늘 날짜가 아닐 경우 휴일데이터 갱신 //
                    propertyDataStore.checkHolidayDate = curDate

                    // Processing and the next alarm happen only when the holiday request runs this
                    // callback.
                    NotificationServiceManager.requestHoliday(Runnable {
                        //  메시지 처리  //
                        processMessage(remoteMessage, customData)
                        //-- 다음 푸시수신을 위한 Alarm 설정  --//
                        NotificationServiceManager.setSettingTimer(applicationContext)
                    })
                }
            }
        }
    }

    private fun processMessage(remoteMessage: RemoteMessage, customData: String) {
        //-- Custom Broadcast로 푸시연동  --//
        val pushBroadcastIntent = Intent("com.cyvotec.gwwebmsgr.broadcast.PushMessageRecieved")
        // Setting the package limits the broadcast to receivers inside this app.
        pushBroadcastIntent.setPackage(packageName)
        pushBroadcastIntent.putExtra("customData", customData)
        sendBroadcast(pushBroadcastIntent)

        // JSON or handling errors are printed and swallowed. The broadcast above has already gone
        // out regardless.
        try {
            val jsonObject = JSONObject(customData)
            MPushUtil.getInstance(this@NAFirebaseMessagingService).processPushWebMessengerMessage(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        NaLog.log("NAFirebaseMessagingService onDestroy()")
        super.onDestroy()
    }

    override fun onNewToken(s: String) {
    }
}
