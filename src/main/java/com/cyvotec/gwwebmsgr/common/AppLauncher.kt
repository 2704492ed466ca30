/*
 * Opens Play Store pages and answers questions about the device's connection, installed packages
 * and this app's foreground state. The two instance methods use the context given at construction.
 * Each adds FLAG_ACTIVITY_NEW_TASK so the launch also works when that context is not an Activity.
 * The companion functions take a context on every call and keep no state between calls, so they
 * can run without an AppLauncher instance.
 */
package com.cyvotec.gwwebmsgr.common

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import com.cyvotec.gwwebmsgr.datastore.ConstStore

class AppLauncher(private val mContext: Context) {

    fun goToGooglePlay(appCode:String) {
        // The app code is looked up in the package-name map from ConstStore, and the result
        // becomes the id in the market details URI.
        val map = ConstStore.MobileApp.getPackageNameMap()
        val uri: Uri = Uri.parse("market://details?id=" + map[appCode])
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mContext.startActivity(goToMarket)
        map.clear()
    }

    fun goToGooglePlaySerch(word: String) {
        // The word is placed into the query as given, without URL encoding.
        val uri: Uri = Uri.parse("market://search?q=$word")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mContext.startActivity(goToMarket)
    }

    companion object {

        /**
         * On M and later, only the active network counts: it must be of Wi-Fi or mobile type and
         * be connected or connecting. Before M, the Wi-Fi and mobile NetworkInfo are each checked,
         * and only a fully connected state counts.
         */
        fun isConnected(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val network = cm.activeNetworkInfo
                if (network != null) {
                    if (network.type == ConnectivityManager.TYPE_WIFI && network.isConnectedOrConnecting) {
                        return true
                    } else if (network.type == ConnectivityManager.TYPE_MOBILE && network.isConnectedOrConnecting) {
                        return true
                    }
                }
                // Reached when there is no active network, or when its type is neither Wi-Fi nor
                // mobile, such as ethernet.
                return false
            } else {
                val wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                val mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                return if (wifiNetwork?.isConnected == true || mobileNetwork?.isConnected == true) true else false
            }
        }

        //-- 해당 패키지의 앱이 설치되어 있는지 검사 --//
        @JvmStatic
        fun isExistApp(context: Context, packageName: String): Boolean {
            // getPackageInfo is called only for its exception: its return value is ignored, and a
            // NameNotFoundException means the package is not installed.
            return try {
                context.packageManager.getPackageInfo(packageName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

        //-- 해당 앱이 백그라운드 상태인지 검사 --//
        @JvmStatic
        fun isAppIsInBackground(context: Context): Boolean {
            // Starts as true and becomes false only if some process with foreground importance
            // lists this app's package.
            var isInBackground = true
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            for (process in am.runningAppProcesses) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (activeProcess in process.pkgList) {
                        if (activeProcess == context.packageName) {
                            isInBackground = false
                        }
                    }
                }
            }

            return isInBackground
        }

        @JvmStatic
        fun isTopActivity(context: Context, name: String): Boolean {
            NaLog.log("isTopActivity $name")
            // On M and later, this app's own tasks are walked; earlier versions walk the first 10
            // running tasks. The result is true when a task's top activity is in this package and
            // name starts with that activity's class name. For example, "com.x.MainActivity2"
            // matches the class "com.x.MainActivity".
            try {
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val tasks = activityManager.appTasks

                    val iter = tasks.iterator()
                    while (iter.hasNext()) {
                        val task = iter.next() as ActivityManager.AppTask
                        val taskInfo = task.taskInfo

                        val baseActivity = taskInfo.topActivity

                        NaLog.log("baseActivity $baseActivity")

                        // A null topActivity throws here, and the catch below turns that into
                        // false.
                        if (baseActivity!!.packageName == context.packageName) {
                            if (name.startsWith(baseActivity.className)) {
                                return true
                            }
                        }
                    }
                } else {
                    val tasks = activityManager.getRunningTasks(10)

                    val iter = tasks.iterator()
                    while (iter.hasNext()) {
                        val taskInfo = iter.next() as ActivityManager.RunningTaskInfo

                        val baseActivity = taskInfo.topActivity
                        NaLog.log("baseActivity $baseActivity")

                        if (baseActivity!!.packageName == context.packageName) {
                            if (name.startsWith(baseActivity.className)) {
                                return true
                            }
                        }
                    }
                }

                return false

            } catch (ex: Exception) {
                NaLog.log(ex.toString())
            }

            // Reached only after an exception has been logged.
            return false
        }
    }
}
