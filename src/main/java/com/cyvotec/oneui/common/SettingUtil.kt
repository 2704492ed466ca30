/*
 * Reads device settings and opens system settings screens. checkGPSEnable turns the GPS hardware
 * feature and the GPS provider state into one of three integer codes. The two move methods start a
 * settings activity in a new, cleared task. isZenMode reads the global do-not-disturb setting. The
 * object keeps no state, so the calls can be made in any order.
 */
package com.cyvotec.oneui.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.Settings

import com.cyvotec.gwwebmsgr.BuildConfig
import com.cyvotec.gwwebmsgr.common.NaLog

import kotlin.jvm.JvmStatic

object SettingUtil {

    /**
     * Callers compare the result against these three codes rather than a boolean; -1 means the
     * device lacks the GPS hardware feature.
     */
    const val NOT_SUPPORT_GPS = -1
    const val GPS_OFF = 0
    const val GPS_ON = 1

    /**
     * GPS 사용 여부
     * @param context
     * @return GPS_ON  GPS_OFF NOT_SUPPORT_GPS
     */
    @JvmStatic
    fun checkGPSEnable(context: Context): Int {
        val pManager = context.packageManager
        pManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)
        // Example: a device with GPS hardware and the provider switched off yields GPS_OFF (0).
        // Without the feature the code falls through to NOT_SUPPORT_GPS (-1).
        if (pManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            locationManager?.let {
                val gpsEnable = it.isProviderEnabled(LocationManager.GPS_PROVIDER)
                return if (gpsEnable) {
                    GPS_ON
                } else {
                    GPS_OFF
                }
            }
        }
        return NOT_SUPPORT_GPS
    }

    @JvmStatic
    fun moveConfigGPS(activity: Activity) {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        // NEW_TASK together with CLEAR_TASK launches the settings screen in a fresh task, with the
        // task's earlier activities cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
    }

    @JvmStatic
    fun movePermissionSetting(activity: Activity) {
        // The package: URI built from this build's application ID opens the details page for this
        // app, where its permissions can be granted.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.parse("package:" + BuildConfig.APPLICATION_ID))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
    }

    /**
     * 방해 금지 모드 (zen_mode) 여부
     * @param context
     * @return true: 방해 금지 모드, false: 정상 모드 또는 확인 불가
     */
    @JvmStatic
    fun isZenMode(context: Context): Boolean {
        // Before Android M the setting is not read and the result is false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
        var zenMode: Int
        return try {
            zenMode = Settings.Global.getInt(context.contentResolver, "zen_mode")
            NaLog.log("zenMode = $zenMode")
            // Any nonzero value counts as do-not-disturb. If the lookup throws, for example
            // because the setting is missing, the catch reports false.
            zenMode != 0
        } catch (e: Exception) {
            NaLog.log(e.toString())
            false
        }
    }
}
