/*
 * Shows a popup listing ways to log in: a fixed ID/password row, rows built from FIDO login data
 * under domain header rows, and filler rows up to six. initializeView builds the list, shows a
 * progress view and hands further work to a background closure. Authenticator queries run one
 * request pair at a time. success and fail each record a result in serverAAIDMap and then start
 * the next request, until requestCount reaches requestSize and updateUI launches another closure.
 * Taps on a login row or the close button go to the delegate. All coroutines share one job, which
 * is cancelled on back press.
 */
package com.cyvotec.oneui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cyvotec.gwwebmsgr.R
import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.naonpasslib.fido.FidoLoginInfo
import com.cyvotec.naonpasslib.fido.NAAppPassManager
import com.cyvotec.naonpasslib.fido.gson.response.RespAuthenticator
import com.cyvotec.naonpasslib.fido.http.ResponseInfo
import com.cyvotec.oneui.common.BaseCoroutineScope
import com.cyvotec.oneui.components.NAView
import com.cyvotec.oneui.datastore.DispStatus
import com.cyvotec.oneui.datastore.NATransition
import com.cyvotec.oneui.setting.SettingAdapter
import com.cyvotec.oneui.setting.SettingListItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class NALoginMethodPopup : NAView(), View.OnClickListener, AdapterView.OnItemClickListener, NAAppPassManager.NAAppPassAuthenticatorResult, BaseCoroutineScope {
    companion object{
        /**
         * The delegate is set on the instance, not put in the Bundle, so only the view tag, status
         * and transition names are carried in the arguments.
         */
        fun newInstance(delegate: NALoginMethodPopupDelegate): NALoginMethodPopup {
            val args = Bundle()
            args.putString(InstanceKey.VIEWTAG,"NALoginMethodPopup")
            args.putString(InstanceKey.STATUS,DispStatus.login_popup.name)
            args.putString(InstanceKey.TRANSITION, NATransition.fadeIn.name)

            val v = NALoginMethodPopup()
            v.arguments = args
            v.delegate = delegate

            return v
        }
    }

    override val job: Job = Job()
    /**
     * Logs the message, then each stack frame and each suppressed exception as separate lines.
     */
    override val coroutineExceptionHandler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, t ->
        NaLog.log("CoroutineExceptionHandler\n${t.message}")
        for (element in t.stackTrace) {
            NaLog.log("stackTrace $element")
        }
        for (suppressed in t.suppressed) {
            NaLog.log("suppressed $suppressed")
        }
    }
    /**
     * Main is only the default dispatcher, because the launches here pass Dispatchers.IO, which
     * replaces it. The shared job is the parent of every launched coroutine, so releaseCoroutine
     * cancels them together.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + job + coroutineExceptionHandler

    var delegate: NALoginMethodPopupDelegate? = null
    lateinit var loginPopupRoot: ConstraintLayout
    lateinit var loginPopupClose: ImageView
    lateinit var listView: ListView
    /**
     * Set to six row heights, the same count that createDummyItem pads the list to.
     */
    var listviewHeight = 0
    /**
     * requestCount is both the index in requestList of the request awaiting a response and the
     * number of responses already handled; requestSize is the total to wait for.
     */
    var requestCount = 0
    var requestSize = 0
    lateinit var settingAdapter: SettingAdapter

    var settingArrayList: ArrayList<SettingListItem> = ArrayList()
    var requestList: List<Pair<String, String>> = ArrayList()
    /**
     * Keyed by request pair; fail stores an empty list, so every answered pair gets an entry.
     */
    var serverAAIDMap: MutableMap<Pair<String, String>, List<String>> = mutableMapOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.content_login_popup, container, false)
        // The !! throws if the inflated layout lacks one of these ids.
        loginPopupRoot = view.findViewById(R.id.login_popup_root)!!
        loginPopupClose = view.findViewById(R.id.login_popup_close)!!
        listView = view.findViewById(R.id.login_popup_listview)!!

        return view
    }

    override fun initializeView() {
        super.initializeView()

        blockTouch()
        parantVC.showProgressView()

        loginPopupClose.setOnClickListener(this)

        // The ID/password row is added first, so it sits at the top. It has no loginInfo, so
        // onItemClick substitutes a new FidoLoginInfo() for it.
        addSettingItem(11, getStringRes(R.string.fido_authenticator_id_pw) , R.drawable.ico_login_id)
        settingAdapter = SettingAdapter(context, settingArrayList)
        settingAdapter.setOnClickListener(this)
        listView.adapter = settingAdapter
        listView.onItemClickListener = this
        // For example, a 60px row dimension gives a fixed list height of 360px.
        listviewHeight = getParentResources().getDimensionPixelSize(R.dimen.list_item_setting_normal_bio_height) * 6
        val layoutParams = listView.layoutParams
        layoutParams.height = listviewHeight
        listView.layoutParams = layoutParams
        listView.requestLayout()

        // The explicit IO dispatcher overrides Main, and the popup's job stays the parent, so
        // releaseCoroutine also cancels this work.
        launch(Dispatchers.IO, block = NALoginMethodPopupInitializeViewClosure(this))
    }

    override fun updateUI() {
        NaLog.log("updateUI()")
        NaLog.log("serverAAIDMap = $serverAAIDMap")

        launch(Dispatchers.IO, block = NALoginMethodPopupUpdateUIClosure(this))
    }

    override fun onClick(v: View?) {
        v?.let {
            when(it.id) {
                R.id.login_popup_close -> {
                    delegate?.closedPopup()
                }
                else -> {

                }
            }
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        NaLog.log("onItemClick() position = $position")
        parent?.let {
            val adapter = parent.adapter
            // Only rows of view type 11 react. Header rows (10) and filler rows (13) are ignored.
            if(adapter?.getItemViewType(position) == 11) {
                NaLog.log("인증장치 클릭 !!")
                val item = adapter.getItem(position) as SettingListItem

                delegate?.selectLoginMethod(mapOf(Pair("loginInfo", item.loginInfo ?: FidoLoginInfo())))
            }
        }
    }

    // 생체를 사용한 인증데이터를 추가 (생체 등록된것 있을때)
    internal fun createBioItem(serverAAIDMap: Map<Pair<String, String>, List<FidoLoginInfo>>) {
        // hashmeap 안에서 domain 별로 구분하여 사용자 어이디별로 인증데이터를 추가함
        for((k, v) in serverAAIDMap) {
            // 사용자 도메인값이 없을때 fido 인증데이터에서 도메인값을 가저옴
            val userDomain = k.second.run {  ifEmpty { if(v.first().gwDomain.isNotEmpty()) v.first().gwDomain else "" } }

            // A header row of type 10 with no icon, followed by that domain's login rows.
            addSettingItem(10, userDomain, 0)

            v.forEach {
                // Each listed aaID string selects its own icon; any other value falls back to the
                // ID icon.
                val resId = when(it.aaID) {
                    "0000#0002" -> {
                        R.drawable.ico_login_finger
                    }
                    "0000#0004" -> {
                        R.drawable.ico_login_pin
                    }
                    "0000#0008" -> {
                        R.drawable.ico_login_pattern
                    }
                    else -> {
                        R.drawable.ico_login_id
                    }
                }

                // The FidoLoginInfo is kept on the row so that onItemClick can hand it to the
                // delegate.
                addSettingItem(11, it.userId, resId, it)
            }
        }
    }

    private fun addSettingItem(itemID: Int, title: String, iconId: Int, loginInfo: FidoLoginInfo? = null) {
        val item = SettingListItem()
        item.title = title
        item.itemTypeID = itemID
        item.isChecked = false
        item.iconId = iconId
        item.loginInfo = loginInfo
        settingArrayList.add(item)
    }

    internal fun createDummyItem() {
        // 반복문으로 더만들어준다.
        NaLog.log("addDummyItem()")
        if(settingArrayList.size < 6) {
            NaLog.log("${6 - settingArrayList.size} 더미 생성")
            // The range end is computed once, before the loop runs, so the adds inside do not
            // shorten it. For example, size 4 gives indices 0 and 1, which adds two filler rows
            // for a total of six; a size of six or more adds none.
            for(index in 0 until 6 - settingArrayList.size) {
                val item = SettingListItem()
                item.itemTypeID = 13
                settingArrayList.add(item)
            }
        }
    }

    override fun success(resultCode: String, authenticator: List<RespAuthenticator>, serverAAID: List<String>) {
        NaLog.log("success() ---")
        NaLog.log("resultCode = $resultCode, authenticator = $authenticator, serverAAID = $serverAAID")
        // Stores the result under the pair that was just queried, before the index moves on.
        requestList[requestCount].let {
            serverAAIDMap[it] = serverAAID
        }

        // Pre-increment: with requestSize 3, the third response makes requestCount 3 and triggers
        // updateUI.
        if(++requestCount >= requestSize) {     // 모든 요청을 수행하였음
            updateUI()
        }
        else {
            // 다음 요청 수행
            requestList[requestCount].let {
                // Passing this routes the response back into success or fail, so the requests run
                // strictly one after another.
                NAMainViewManager.parantVC.getRegisteredAuthenticators(it.first, it.second, this)
            }
        }
    }

    override fun fail(resultCode: String, responseInfo: ResponseInfo) {
        NaLog.log("fail() ---")
        // 에러 수신 시 domain, ID부터 빈 리스트로 등록해두고 업데이트 수행
        requestList[requestCount].let {
            serverAAIDMap[it] = emptyList()
        }

        if(++requestCount >= requestSize) {     // 모든 요청을 수행하였음
            updateUI()
        }
        else {
            // 다음 요청 수행
            requestList[requestCount].let {
                NAMainViewManager.parantVC.getRegisteredAuthenticators(it.first, it.second, this)
            }
        }
    }

    override fun onBackPressed() {
        parantVC.closeProgressView()

        // Cancelling before super stops any pending background closure. Anything launched later
        // from this cancelled scope does not run.
        releaseCoroutine()
        super.onBackPressed()
    }

    override fun releaseCoroutine() {
        job.cancel()
    }
}
