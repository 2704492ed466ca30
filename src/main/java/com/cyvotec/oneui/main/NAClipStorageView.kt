/*
 * Shows the clip storage screen, which inflates its layout, sets up the navigation bar and fills a
 * RecyclerView from ClipViewModel's allHistorys. onCreateView assigns the lateinit views, so it
 * must run before initializeView uses them. Each time the history list changes, unpinned items at
 * least a day old are deleted through the view model; otherwise pinned items newest-first, then
 * unpinned items, go to the adapter. Back or cancel ends in finishing the host activity, and
 * onDestroy releases the adapter's coroutine.
 */
package com.cyvotec.oneui.main

import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.viewModels
import androidx.lifecycle.observe
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvotec.gwwebmsgr.R
import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.gwwebmsgr.common.NaonGwApplication
import com.cyvotec.oneui.clip.ClipDataManager
import com.cyvotec.oneui.clip.database.ClipViewModel
import com.cyvotec.oneui.clip.database.HistoryAdapter
import com.cyvotec.oneui.clip.database.HistroyViewModelFactory
import com.cyvotec.oneui.components.NANavigationBar
import com.cyvotec.oneui.components.NANavigationBarButton
import com.cyvotec.oneui.components.NANavigationBarDelegate
import com.cyvotec.oneui.components.NAView
import com.cyvotec.oneui.datastore.DispStatus
import com.cyvotec.oneui.datastore.NAProperties
import com.cyvotec.oneui.datastore.NATransition

class NAClipStorageView : NAView(), NANavigationBarDelegate {
  
  
  /**
   * Created lazily on first access; the factory casts the application context to
   * NaonGwApplication, so a different application class throws ClassCastException.
   */
  private val viewModel: ClipViewModel by viewModels {
    HistroyViewModelFactory((parantVC.applicationContext as NaonGwApplication).repository)
  }
  
  private lateinit var navigationBar : NANavigationBar
  private lateinit var recyclerView : RecyclerView
  private lateinit var emptyView : ImageView
  
  companion object {
    @JvmStatic
    fun newInstance(): NAClipStorageView = NAClipStorageView().apply {
      arguments = Bundle().apply {
        putString(InstanceKey.VIEWTAG, "NAClipStorageView")
        putString(InstanceKey.STATUS, DispStatus.clip_storage.name )
        putString(InstanceKey.TRANSITION, NATransition.bottomToTop.name )
      }
    }
  }
  
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ): View? {
    // The inflater is cloned under AppTheme so the layout resolves its attributes with that theme
    // whatever the container's theme is.
    val ctx = ContextThemeWrapper(parantVC, R.style.AppTheme)
    val cloneInflater = inflater.cloneInContext(ctx)

    val view =  cloneInflater.inflate(R.layout.content_clip_storage, container, false)
  
    // The !! makes a missing id in content_clip_storage fail here at once rather than later.
    navigationBar = view.findViewById(R.id.clip_navigation_bar)!!
    recyclerView = view.findViewById(R.id.recyclerView)!!
    emptyView = view.findViewById(R.id.clip_empty_image)!!
    return view
  }
  
  override fun initializeView() {
    super.initializeView()
  
    NAProperties.shared
    NaLog.log("saveMaxLen = ${NAProperties.saveMaxLen}")
    NaLog.log( "topFiexedMaxLen = ${NAProperties.topFiexedMaxLen}")
    NaLog.log( "uploadMaxSize = ${NAProperties.uploadMaxSize}" )
    NaLog.log( "limitExtentions = ${NAProperties.limitExtentions}" )
  
    // touch block
    blockTouch()
  
    // mode 설정
    // clip mode off
    ClipDataManager.shared
    // Opening storage always switches clip share mode off.
    ClipDataManager.isClipShare = false
    
    // navigation
    navigationBar.setTitle( getStringRes(R.string.clip_storage_title) )
    navigationBar.leftButton = NANavigationBarButton("", R.drawable.fido_bt_close)
    navigationBar.rightButton = NANavigationBarButton()
    navigationBar.delegate = this
    // The right button exists but is hidden, so only index 0 is handled in
    // didSelectNavigationBarItem.
    navigationBar.setRightBtnVisibility(View.GONE)
    navigationBar.invalidate()
  
  
    val adapter = HistoryAdapter(parantVC)
    recyclerView.adapter = adapter
    recyclerView.layoutManager = LinearLayoutManager(parantVC)
  
    // The observer is tied to this view's lifecycle and reruns on every list change, including
    // after deletes.
    viewModel.allHistorys.observe(this) { words ->

      emptyView.visibility = if (words.isEmpty()) View.VISIBLE else View.GONE
      
      NaLog.log("updateList.size = ${words.size}")
      // Partition keeps the incoming order: the first list holds pinned items, the second the
      // rest.
      val (pinList, normalList)= words.partition{
        it.pinned
      }
  
      // 보관기간(1일) 지난 것만
      val now = System.currentTimeMillis()
      val deleteList = normalList.filter {
        val diff = now - it.time
        // One day is 86,400,000 ms; an item saved 25 hours ago gives 90,000,000 and is deleted,
        // and pinned items are never checked.
        diff >= 24 * 60 * 60 * 1000
      }
      NaLog.log("deleteList = ${deleteList}")
      // When anything is deleted, the adapter keeps its previous list in this pass.
      if (deleteList.isNotEmpty()) viewModel.delete(
        parantVC, * deleteList.toTypedArray()
      )
      else {
        // Pinned times 5 and 9 come out as 9, 5, followed by unpinned items in their incoming
        // order.
        val flattenList = arrayListOf(pinList.sortedByDescending {
          it.time
        }, normalList).flatten().toMutableList()
        adapter.submitList(flattenList)
      }
    }
  }
  
  override fun onBackPressed() {
    NaLog.log("NALoginSettingView onBackPressed()" )
    // The last child in cf gets the back press if it is an NAView; the activity is finished in
    // every case.
    if(cf.fragments.size > 0){
      (cf.fragments.last() as? NAView)?.onBackPressed()
    } else{
      parentFragmentManager.popBackStack()
    }
    parantVC.finish()
  }
  
  override fun onDestroy() {
    (recyclerView.adapter as? HistoryAdapter)?.releaseCoroutine()
    super.onDestroy()
  }
  
  override fun didSelectNavigationBarItem(selectedIndex: Int) {
    NaLog.log("didSelectNavigationBarItem selectedIndex = ${selectedIndex}" )
    when(selectedIndex){
      0 -> { // 취소 버튼
        onBackPressed()
      }
    }
  }
}
