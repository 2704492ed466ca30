/*
 * Rebuilds the login-method popup's list by fetching stored FIDO login entries for the current
 * company URL, dropping entries the server map rejects, and grouping the rest by company. It then
 * hands the groups to the popup on the main thread and refreshes the popup's list.
 */
package com.cyvotec.oneui.main

import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.naonpasslib.fido.FidoLoginInfo
import com.cyvotec.oneui.datastore.NAProperties

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class NALoginMethodPopupUpdateUIClosure(private val popup: NALoginMethodPopup) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val activity = NAMainViewManager.parantVC
        val loginInfoList = activity.naAppPassManager.getLoginInfoList(popup.parantVC, NAProperties.shared.userCompanyURL).toMutableList()
        NaLog.log("loginInfoList\n$loginInfoList")

        // Drop local entries whose authenticator is not registered on the server for that user
        for (mutable in popup.serverAAIDMap) {
            val userInfo = mutable.key
            val serverAAIDList = mutable.value
            // Only users present as keys in serverAAIDMap are filtered, so entries for other users
            // are kept.
            loginInfoList.removeAll(loginInfoList.filter { it.userId == userInfo.first && it.empId == userInfo.second && !serverAAIDList.contains(it.aaID) })
        }
        val itemMap = mutableMapOf<Pair<String, String>, List<FidoLoginInfo>>()
        loginInfoList.map { it.cmpId to it.cmpName }.toSet().sortedBy { it.second }.forEach { info ->
            val companyUserList = loginInfoList.filter { it.cmpId == info.first }.sortedBy { it.aaID }.sortedBy { it.userId }
            itemMap[Pair(info.first, info.second)] = companyUserList
        }
        NaLog.log("itemMap = $itemMap")

        withContext(Dispatchers.Main) {
            popup.createBioItem(itemMap)
            popup.createDummyItem()
            popup.settingAdapter.notifyDataSetChanged()
            // The progress view closes only after the adapter has been notified.
            popup.parantVC.closeProgressView()
        }

    }
}
