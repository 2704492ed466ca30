/*
 * Shared app-level helpers for ending a session, restarting, showing alerts and building URLs.
 * logout deletes the cache directory and calls initLoginData, which resets login flags and tokens
 * in NAProperties and PropertyDataStore. It then removes notifications and the setting timer, and
 * shows a login view when native login is on. exitApp clears push and share state and finishes the
 * task, while restartApp relaunches the main activity in a fresh task. The alert helpers skip
 * activities that are finishing and log exceptions instead of throwing them.
 */
package com.cyvotec.gwwebmsgr.common

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.cyvotec.framework.webkit.plugins.push.MPushUtil
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity
import com.cyvotec.oneui.datastore.NAProperties
import com.cyvotec.oneui.dialog.NewAlertDialogBuilder
import com.cyvotec.oneui.main.NALoginView
import com.cyvotec.oneui.main.NAMainViewManager

import java.net.URL

object CommonFun {

    @JvmStatic
    fun restartApp(activity: Activity, initUserInfo: Boolean) {

        // When initUserInfo is false, the stored user id, password and auto-login setting are kept
        // as they are.
        if(initUserInfo) {
            NAProperties.userId = ""
            NAProperties.password = ""
            NAProperties.autoLogin = false
        }

        val i = Intent(activity, MainFragmentActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes every existing activity in the task, so the
        // main activity starts alone; the 0, 0 transition below suppresses the animation.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(i)
        activity.overridePendingTransition(0, 0)
    }

    @JvmStatic
    fun exitApp(act: Activity) {
        NaLog.log("exitApp()")
        // Returning here skips the teardown for an activity that is already going away.
        if (act.isFinishing) {
            NaLog.log("exitApp  isFinishing......")
            return
        }

        PropertyDataStore.NC().setLogin(false)
        PropertyDataStore.NC().setPushMsgReceived(false)
        PropertyDataStore.NC().setPushdata("")
        ShareFileManager.shared.isShare = false
        try {
            // A child activity hosted in a parent closes through its parent, so the hosting
            // activity's stack is finished; failures are only logged.
            if (act.parent != null) {
                ActivityCompat.finishAffinity(act.parent)
            } else {
                ActivityCompat.finishAffinity(act)
            }

        } catch (e: Exception) {
            NaLog.log(e.toString())
        }
    }

    @JvmStatic
    fun logout(act: Activity) {
        NaLog.log("logout()")

        // cache file delete
        act.cacheDir.deleteRecursively()

        initLoginData()

        MPushUtil.getInstance(act).removeFidoNoti()
        // The timer removal is posted to the UI thread and uses the application context rather
        // than the activity.
        act.runOnUiThread { NotificationServiceManager.removeSettingTimer(act.applicationContext) }
        // The view stack is replaced with a fresh login view only when native login is on;
        // otherwise it is left untouched.
        if (PropertyDataStore.NC().nativeLoginYN) {
            NAMainViewManager.removeAllView()
            NAMainViewManager.addChildView(NALoginView.newInstance(true, 0, null))
        }

    }


    @JvmStatic
    fun showAlertMessage(mAct: Activity, title: String?, message: String?) {
        try {
            if (mAct.isFinishing) {
                return
            }
            NewAlertDialogBuilder(mAct)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(
                    "확인"
                ) { _: DialogInterface?, _: Int -> }
                .create().show()
        } catch (e: Exception) {
            NaLog.log(e.toString())
        }
    }

    /**
     * Unlike the three-argument version, this dialog uses the Material light theme and cannot be
     * cancelled, so it closes only through the button, which then runs runnable if it is not null.
     */
    @JvmStatic
    fun showAlertMessage(mAct: Activity, title: String?, message: String?, runnable: Runnable?) {
        try {
            if (mAct.isFinishing) {
                return
            }

            NewAlertDialogBuilder(
                mAct,
                android.R.style.Theme_Material_Light_Dialog
            )
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(
                    "확인"
                ) { _: DialogInterface?, _: Int -> runnable?.run() }
                .setCancelable(false)
                .create().show()
        } catch (e: Exception) {
            NaLog.log(e.toString())
        }
    }

    @JvmStatic
    fun showToastLongCenter(context: Context?, msg: String?) {
        val toast = Toast.makeText(context, msg, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    @JvmStatic
    fun getURL(isSSL: Boolean, domain: String, port: String): String {
        return (if (isSSL) "https://" else "http://") +
                domain +
                if (!TextUtils.isEmpty(port)) {
                    ":$port"
                } else {
                    ""
                }


    }

    @JvmStatic
    fun getURLWithoutPath(url: String?): String {
        try {
            val baseUrl = URL(url)
            NaLog.log(">>> " + baseUrl.protocol + "://" + baseUrl.authority)
            return baseUrl.protocol + "://" + baseUrl.authority
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    @JvmStatic
    fun initLoginData() {
        PropertyDataStore.NC().setPushMsgReceived(false)
        PropertyDataStore.NC().setPushdata("")

        // fidoSelectInit is reset to 0 only when FIDO is enabled and the value is not negative, so
        // -1 stays as it is.
        if (NAProperties.fidoAuthYN) {
            if (NAProperties.fidoSelectInit > -1) {
                NAProperties.fidoSelectInit = 0
            }
        }

        NAProperties.isLogin = false
        NAProperties.autoLogin = false
        NAProperties.autoLoginFido = false
        NAProperties.authorization = ""
        NAProperties.xAuthToken = ""
        // saveLoginInfo is called after the fields are cleared, so it sees the cleared values.
        NAProperties.saveLoginInfo()

        ShareFileManager.shared.isShare = false
    }
}
