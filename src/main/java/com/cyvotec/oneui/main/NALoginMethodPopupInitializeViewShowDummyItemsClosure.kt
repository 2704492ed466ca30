package com.cyvotec.oneui.main

import kotlinx.coroutines.CoroutineScope

// 더미 항목을 채운 뒤 목록을 갱신하고 진행 표시를 닫음
internal class NALoginMethodPopupInitializeViewShowDummyItemsClosure(
    private val closure: NALoginMethodPopupInitializeViewClosure
) : suspend (CoroutineScope) -> Unit {
    /**
     * Order matters: the items are created before the adapter is told its data changed.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        closure.popup.createDummyItem()
        closure.popup.settingAdapter.notifyDataSetChanged()
        closure.popup.parantVC.closeProgressView()
    }
}
