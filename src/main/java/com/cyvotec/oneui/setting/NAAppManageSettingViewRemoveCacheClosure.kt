/*
 * Clears the app cache directory, the download root and the image cache folder when a dialog
 * button is pressed, then removes all WebView cookies and restarts the app from the cookie
 * callback.
 */
package com.cyvotec.oneui.setting

import android.app.Activity
import android.content.DialogInterface
import android.webkit.CookieManager

import com.cyvotec.gwwebmsgr.common.CommonFun
import com.cyvotec.oneui.datastore.ConstDefine

import java.io.File

import kr.co.cyvotec.util.Util

//캐시 삭제
internal class NAAppManageSettingViewRemoveCacheClosure
    internal constructor(
            internal val settingView: NAAppManageSettingView
    ) : DialogInterface.OnClickListener {

    // The which argument is ignored, so any button this listener is attached to runs the whole
    // wipe.
    override fun onClick(dialog:DialogInterface, which:Int) {
        //캐시 & 쿠키삭제
        Util.ClearApplicationCache("cashe", settingView.parantVC.cacheDir);
        Util.ClearApplicationCache("cashe", File(ConstDefine.downloadRoot));
        Util.ClearApplicationCache("cashe", File(ConstDefine.imageCacheDirectory));

        // 쿠키 삭제 후 앱 재시작
        CookieManager.getInstance().removeAllCookies { CommonFun.restartApp(settingView.parantVC as Activity, false) }

    }
}
