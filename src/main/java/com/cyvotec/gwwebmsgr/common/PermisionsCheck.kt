/*
 * Helpers that check runtime permissions for an activity and ask for a group of them when one is
 * missing. Each check stops at the first missing permission. It then sends one request for the
 * whole group under a request code and returns false. The caller must wait for the activity's
 * permission-result callback and try again. The request is sent only when
 * shouldShowRequestPermissionRationale for READ_CONTACTS is false. overlay works differently: it
 * opens a system settings screen, and its result comes back through onActivityResult.
 */
package com.cyvotec.gwwebmsgr.common

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import kotlin.jvm.JvmStatic

object PermisionsCheck {

    /**
     * Request codes that the activity's result callbacks compare against. camera and callAndSms
     * also use the literal 9999, the same value as REQUESTCODE_LOGIN, so the code alone cannot
     * tell their results apart.
     */
    var REQUESTCODE_LOGIN = 9999
    var REQUESTCODE_AUDIO = 9000
    val REQUESTCODE_OVERLAY = 9001


    /**
     * Runtime permissions begin at API 23 (M). Below that, login and audio report granted without
     * checking anything.
     */
    private fun checkSdkVersion(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }


    /**
     * Returns true only if all five permissions are granted. The request covers all five, and the
     * system prompts only for those still denied.
     */
    fun login(activity: Activity?): Boolean {
        NaLog.log("login 권한 요청");

        if (!checkSdkVersion()) {
            return true
        }

        val permissionID = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE
        )

        for (aPermissionID1 in permissionID) {
            // A null activity throws NullPointerException here instead of returning false.
            if (ContextCompat.checkSelfPermission(activity!!, aPermissionID1) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        activity, Manifest.permission.READ_CONTACTS)) {
                    ActivityCompat.requestPermissions(activity, permissionID, REQUESTCODE_LOGIN)
                }
                // The answer arrives later in onRequestPermissionsResult with REQUESTCODE_LOGIN.
                return false
            }
        }
        return true
    }

    /**
     * Same flow as login, but only for RECORD_AUDIO, with the answer sent under REQUESTCODE_AUDIO.
     */
    fun audio(activity: Activity?): Boolean {
        NaLog.log("audio 권한 요청")
        if (!checkSdkVersion()) {
            return true
        }

        val permissionID = arrayOf(
            Manifest.permission.RECORD_AUDIO
        )

        for (aPermissionID1 in permissionID) {
            if (ContextCompat.checkSelfPermission(activity!!, aPermissionID1) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        activity, Manifest.permission.READ_CONTACTS)) {
                    ActivityCompat.requestPermissions(activity, permissionID, REQUESTCODE_AUDIO)
                }
                return false
            }
        }
        return true
    }


    @JvmStatic
    fun storage(activity: Activity?): Boolean {
        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    activity, Manifest.permission.READ_CONTACTS)
            ) {
                val permissionID = arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                ActivityCompat.requestPermissions(activity, permissionID, 1000)
            }
            return false
        }
        return true
    }


    /**
     * Asks for camera and storage together under 9999, and has no SDK guard.
     */
    fun camera(activity: Activity?): Boolean {

        val permissionID = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        for (aPermissionID1 in permissionID) {

            if (ContextCompat.checkSelfPermission(activity!!, aPermissionID1) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        activity, Manifest.permission.READ_CONTACTS)) {
                    ActivityCompat.requestPermissions(activity, permissionID, 9999)
                }

                return false
            }
        }
        return true
    }


    /**
     * Checks and asks for only CALL_PHONE, under 9999.
     */
    @JvmStatic
    fun callAndSms(activity: Activity?): Boolean {
        val permissionID = arrayOf(Manifest.permission.CALL_PHONE)

        for (aPermissionID1 in permissionID) {
            if (ContextCompat.checkSelfPermission(activity!!, aPermissionID1) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        activity, Manifest.permission.READ_CONTACTS)) {
                    ActivityCompat.requestPermissions(activity, permissionID, 9999)
                }
                return false
            }
        }
        return true
    }




    /**
     * Opens the system screen where the user allows this package to draw over other apps. Nothing
     * is returned here, and the outcome arrives in onActivityResult with REQUESTCODE_OVERLAY.
     */
    fun overlay(activity: Activity) {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
        activity.startActivityForResult(intent,
            REQUESTCODE_OVERLAY)
    }
}
