/*
 * Loads saved login entries for the company URL, then on the main thread either shows placeholder
 * items when none exist or starts the authenticator lookup for the first distinct user and
 * employee pair.
 */
package com.cyvotec.oneui.main

import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.oneui.datastore.NAProperties

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class NALoginMethodPopupInitializeViewClosure(val popup: NALoginMethodPopup) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val activity = NAMainViewManager.parantVC
        var loginInfoList = activity.naAppPassManager.getLoginInfoList(popup.parantVC, NAProperties.shared.userCompanyURL)
        if (loginInfoList.isEmpty()) {
            withContext(Dispatchers.Main, NALoginMethodPopupInitializeViewShowDummyItemsClosure(this))
            return
        }
        NaLog.log("loginInfoList\n$loginInfoList")
        // One request per distinct (userId, empId) pair
        popup.requestList = loginInfoList.map { Pair(it.userId, it.empId) }.toMutableSet().toMutableList()
        NaLog.log("requestList\n${popup.requestList}")

        popup.requestSize = popup.requestList.size
        popup.requestCount = 0

        // The counters are set first so the popup handed over below already holds the size and
        // index 0.
        val requestInfo = popup.requestList[popup.requestCount]
        withContext(Dispatchers.Main) {
            NAMainViewManager.parantVC.getRegisteredAuthenticators(requestInfo.first, requestInfo.second, popup)
        }
    }
}
