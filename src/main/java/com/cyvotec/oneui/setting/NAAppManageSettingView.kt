/*
 * Shows the app-management settings screen as a list of rows rebuilt from NAProperties, and turns
 * taps on those rows into cache and clipboard clearing, a clipboard shortcut, push-token sharing
 * and developer logging options. updateUI is the only method that fills settingList, and handlers
 * that change a setting write NAProperties before calling it, so after each rebuild the rows
 * reflect the stored flags rather than the item objects that were tapped. Button taps arrive
 * through onClick with the item id in the view tag, and row taps arrive through onItemClick with
 * the id taken from the adapter item. Developer rows appear only once isDevMode is set, and log
 * rows only while logWriteMode is on.
 */
package com.cyvotec.oneui.setting

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.Toast
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.cyvotec.gwwebmsgr.R
import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.oneui.clip.ClipDataManager
import com.cyvotec.oneui.components.NANavigationBar
import com.cyvotec.oneui.components.NANavigationBarButton
import com.cyvotec.oneui.components.NANavigationBarDelegate
import com.cyvotec.oneui.components.NAView
import com.cyvotec.oneui.datastore.ConstDefine
import com.cyvotec.oneui.datastore.DispStatus
import com.cyvotec.oneui.datastore.NAProperties
import com.cyvotec.oneui.datastore.NATransition
import com.cyvotec.oneui.datastore.SettingItemType
import com.cyvotec.oneui.dialog.NewAlertDialogBuilder

class NAAppManageSettingView : NAView(), NANavigationBarDelegate, View.OnClickListener, AdapterView.OnItemClickListener{
    companion object{
        /**
         * Stores the view tag, display status and transition as strings in the fragment's
         * arguments bundle, so a new instance carries them without constructor parameters.
         */
        fun newInstance() : NAAppManageSettingView {
            val args = Bundle()
            args.putString(InstanceKey.VIEWTAG, NAAppManageSettingView::class.java.simpleName)
            args.putString(InstanceKey.STATUS, DispStatus.mainTab_Settings_AppManage.name)
            args.putString(InstanceKey.TRANSITION, NATransition.leftToRight.name)

            val fragment = NAAppManageSettingView()
            fragment.arguments = args
            return fragment
        }
    }

    lateinit var listView: ListView
    lateinit var navgationBar: NANavigationBar
    lateinit var settingAdapter: NASettingAdapter
    /**
     * Owned by this screen and handed to the adapter by reference; updateUI clears and refills
     * this same list rather than replacing it, so the adapter keeps seeing the current rows.
     */
    internal var settingList = ArrayList<NASettingListItem>()
    /**
     * Passed to the prefix text-field row as its obj, so edits to that field reach this watcher.
     */
    var prefixTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        // Only this callback acts: each keystroke stores the whole current text as the log file
        // prefix. The matching item's value is updated in place without a rebuild, so the list
        // keeps the typed text if it is redrawn.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val prefix = s.toString()
            NAProperties.shared.logfilePrefixName = prefix
            settingList.find { it.itemID == R.id.app_manage_setting_file_prefix }?.value = prefix
        }
    }

    /**
     * Time of the last counted tap on the disabled developer-mode row; 0 means no tap run is in
     * progress.
     */
    private var touchTime: Long = 0
    /**
     * Counts quick taps on the disabled developer-mode row; it is not reset after reaching 10.
     */
    private var devModeCount = 0;

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View {
        val root = inflater.inflate(R.layout.content_setting_list, container, false)

        // Both views must exist in the layout; the non-null assertions throw at inflation time if
        // either id is missing.
        navgationBar = root.findViewById(R.id.setting_navigation_bar)!!
        listView = root.findViewById(R.id.setting_listview)!!

        return root
    }

    override fun initializeView() {
        super.initializeView()
        blockTouch()

        navgationBar.setTitle(getStringRes(R.string.app_manage_setting_title))
        navgationBar.leftButton = NANavigationBarButton("", R.drawable.icon_back)
        navgationBar.rightButton = NANavigationBarButton()
        navgationBar.delegate = this
        navgationBar.invalidate()

        // The adapter must be assigned before updateUI runs, because updateUI calls
        // notifyDataSetChanged on this lateinit property.
        settingAdapter = NASettingAdapter(context, settingList)
        settingAdapter.clickListener = this
        listView.adapter = settingAdapter
        listView.onItemClickListener = this
        updateUI()
    }

    /**
     * The index is ignored, so any navigation-bar button hides the keyboard and goes back.
     */
    override fun didSelectNavigationBarItem(selectedIndex: Int) {
        hideKeyboardAll()
        parantVC.onBackPressed()
    }

    override fun onClick(v: View?) {
        // A view with no tag, or a tag that is not an Int, ends the method without any action.
        val itemID = v?.tag as? Int ?: return

        when(itemID){
            R.id.app_manage_setting_cashe -> {
                removeCache()
            }

            R.id.app_manage_setting_clipboard -> {
                removeClipbaordData()
            }

            R.id.app_manage_setting_clipboard_shortcut -> {
                ClipDataManager.createShortcut(parantVC)
            }

            // Turning this checkbox off also clears isDevMode, so the following updateUI replaces
            // this row with the disabled row and hides every log row.
            R.id.app_manage_setting_develop_mode -> {
                settingList.find { it.itemID == R.id.app_manage_setting_develop_mode }?.let{
                    it.checked = !it.checked
                    NAProperties.shared.logWriteMode = it.checked
                    NAProperties.shared.isDevMode = it.checked
                    updateUI()
                }
            }

            R.id.app_manage_setting_log_share -> {
                addChildView(NALogShareSettingView.newInstance())
            }

            R.id.app_manage_setting_token_share -> {
                sharePushToken()
            }

            // Each log row stores a selectedData index set in updateUI: 0 for the all row and 1 to
            // 5 for the individual kinds.
            R.id.app_manage_setting_log_all,
            R.id.app_manage_setting_log_openapi,
            R.id.app_manage_setting_log_login,
            R.id.app_manage_setting_log_push,
            R.id.app_manage_setting_log_webview,
            R.id.app_manage_setting_log_console -> {
                settingList.find { it.itemID == itemID }?.let{
                    when(itemID){
                        // Both branches flip it.checked, but updateUI then rebuilds every row from
                        // logWriteKind, so the stored mask decides what is shown.
                        R.id.app_manage_setting_log_all -> {
                            it.checked = !it.checked
                            // 31 enables every log kind
                            NAProperties.shared.logWriteKind = if(it.checked) 31 else 0
                            updateUI()
                            settingAdapter.notifyDataSetChanged()
                        }

                        else -> {
                            val logLevel = NAProperties.shared.logWriteKind
                            val logMode = NaLog.LOGMODES[it.selectedData as Int]
                            it.checked = !it.checked
                            // XOR toggles only the bits of the chosen LOGMODES entry. For example,
                            // with a mask of 5 and an entry of 4, the result is 1, and a second
                            // tap restores 5.
                            NAProperties.shared.logWriteKind = logLevel xor logMode
                            updateUI()
                            settingAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
            else -> {}
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val adapter = parent?.adapter ?: return
        // Unlike onClick, this reads the id from the list item itself, so it works whatever the
        // row's tag holds.
        val itemID = (adapter.getItem(position) as NASettingListItem).itemID
        when(itemID){
            R.id.app_manage_setting_cashe -> {
                removeCache()
            }

            R.id.app_manage_setting_clipboard -> {
                removeClipbaordData()
            }

            R.id.app_manage_setting_clipboard_shortcut -> {
                ClipDataManager.createShortcut(parantVC)
            }

            R.id.app_manage_setting_develop_mode_disable ->{
                // Ten taps in quick succession turn on developer mode
                val nowTime = System.currentTimeMillis()
                // A gap of 500 ms or more resets the run, and that tap is not counted. For
                // example, taps at 0, 300 and 600 ms count 3; a tap at 1200 ms resets to 0, and
                // counting restarts with the next tap.
                if(touchTime > 0 && (nowTime - touchTime) >= 500){
                    devModeCount = 0
                    touchTime = 0
                }else{
                    ++devModeCount
                    touchTime = nowTime
                }

                // Once isDevMode is true, updateUI shows the developer checkbox instead of this
                // row, so later taps on this row stop.
                if(devModeCount >= 10){
                    NAProperties.shared.isDevMode = true
                    Toast.makeText(parantVC, "개발자모드가 활성화 되었습니다.", Toast.LENGTH_LONG).show()
                }

                updateUI()
            }

            else -> {}
        }
    }

    private fun removeCache(){
        val a_builder = NewAlertDialogBuilder(parantVC)
        a_builder.setIcon(R.drawable.pop_warning)
        a_builder.setTitle(getStringRes(R.string.Config_ClearCashe))
        a_builder.setMessage(getStringRes(R.string.setting_delete_contents_database_saved_cash))
        // Only logs the three storage locations; it does not decide what is cleared.
        NaLog.log(parantVC.cacheDir.toString())
        NaLog.log(ConstDefine.downloadRoot.toString())
        NaLog.log(ConstDefine.imageCacheDirectory.toString())
        // The removal runs only from this confirm-button listener, which receives this view.
        a_builder.setPositiveButton(getStringRes(R.string.Yes), NAAppManageSettingViewRemoveCacheClosure(this))
        a_builder.setNegativeButton(getStringRes(R.string.No), null)

        //Alert 을 생성해주고 보여주는 두줄의 코드 입니다. (현재 액티비티에서 바로 보여줍니다)
        val a_alert = a_builder.create()
        a_alert.show()
    }

    private fun removeClipbaordData(){
        val a_builder = NewAlertDialogBuilder(parantVC)
        a_builder.setIcon(R.drawable.pop_warning)
        a_builder.setTitle(getStringRes(R.string.clip_init))
        a_builder.setMessage(getStringRes(R.string.clip_init_message))
        a_builder.setPositiveButton(getStringRes(R.string.Yes), NAAppManageSettingViewRemoveClipbaordDataConfirmClosure(this))
        a_builder.setNegativeButton(getStringRes(R.string.No), null)
        // Shown straight from the builder, with the clearing left to the confirm-button listener.
        a_builder.show()
    }

    private fun sharePushToken(){
        try {
            // The token is fetched asynchronously. The try covers only getting the instance and
            // attaching the listener, and the share chooser starts later, only when the task
            // succeeds.
            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(object : OnSuccessListener<InstanceIdResult> {
                override fun onSuccess(instanceIdResult: InstanceIdResult) {
                    val token: String = instanceIdResult.token
                    val intent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/*"
                        putExtra(Intent.EXTRA_SUBJECT, "push token")
                        putExtra(Intent.EXTRA_TEXT, token)
                        // NEW_TASK and CLEAR_TOP are added to the share intent itself; the chooser
                        // wraps it without a title.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                    startActivity(Intent.createChooser(intent, null))
                }
            })
        }catch (e: Exception){
            Toast.makeText(parantVC, "getToken fail!", Toast.LENGTH_LONG).show()
        }
    }

    override fun updateUI() {
        val development = NAProperties.shared.isDevMode
        val logging = NAProperties.shared.logWriteMode

        // Clearing first makes each call a full rebuild, so calling it twice never duplicates
        // rows.
        settingList.clear()

        settingList.add(NASettingListItem(R.id.app_manage_setting_cashe, SettingItemType.button, title=getStringRes(R.string.Config_ClearCashe)))

        settingList.add(NASettingListItem(R.id.app_manage_setting_clipboard, SettingItemType.button, title=getStringRes(R.string.clip_init)))
        settingList.add(NASettingListItem(R.id.app_manage_setting_clipboard_shortcut, SettingItemType.button, title=getStringRes(R.string.app_manage_setting_clipboard_shortcut)))

        // This checkbox shows logWriteMode, not isDevMode, even though it sits under the
        // developer-mode title.
        if(development){
            settingList.add(NASettingListItem(R.id.app_manage_setting_develop_mode, SettingItemType.checkBox, title=getStringRes(R.string.Config_DevMode), checked = logging))
        }else{
            settingList.add(NASettingListItem(R.id.app_manage_setting_develop_mode_disable, SettingItemType.default_, title=getStringRes(R.string.Config_DevMode)))
        }

        if(logging){
            settingList.add(NASettingListItem(R.id.app_manage_setting_file_prefix, SettingItemType.textFiled, title=getStringRes(R.string.devmode_log_file_prefix), value = NAProperties.shared.logfilePrefixName, obj = prefixTextWatcher))

            val logLevel = NAProperties.shared.logWriteKind
            // 31 is 1 | 2 | 4 | 8 | 0x10. While it is the mask, only the all row is shown. For
            // example, with a mask of 5, the rows show openapi checked (5 and 1 = 1), login
            // unchecked, and push checked (5 and 4 = 4).
            val isAllCheck = (logLevel == 31)
            settingList.add(NASettingListItem(R.id.app_manage_setting_log_all, SettingItemType.checkBox, title=getStringRes(R.string.devmode_log_all), checked = isAllCheck, selectedData = 0))

            if(!isAllCheck){
                // selectedData 1 to 5 is the index onClick uses into NaLog.LOGMODES; the bit
                // tested here is what decides the checkmark.
                settingList.add(NASettingListItem(R.id.app_manage_setting_log_openapi, SettingItemType.checkBox, title=getStringRes(R.string.devmode_log_openapi), checked = ((logLevel and 1) > 0), selectedData = 1))
                settingList.add(NASettingListItem(R.id.app_manage_setting_log_login, SettingItemType.checkBox, title=getStringRes(R.string.devmode_log_login), checked = ((logLevel and 2) > 0), selectedData = 2))
                settingList.add(NASettingListItem(R.id.app_manage_setting_log_push, SettingItemType.checkBox, title=getStringRes(R.string.devmode_log_push), checked = ((logLevel and 4) > 0), selectedData = 3))
                settingList.add(NASettingListItem(R.id.app_manage_setting_log_webview, SettingItemType.checkBox, title=getStringRes(R.string.devmode_log_webview), checked = ((logLevel and 8) > 0), selectedData = 4))
                settingList.add(NASettingListItem(R.id.app_manage_setting_log_console, SettingItemType.checkBox, title=getStringRes(R.string.devmode_log_console), checked = ((logLevel and 0x10) > 0), selectedData = 5))
            }

            settingList.add(NASettingListItem(R.id.app_manage_setting_log_share, SettingItemType.button, title=getStringRes(R.string.devmode_log_share), value = getStringRes(R.string.devmode_log_go_share)))
            settingList.add(NASettingListItem(R.id.app_manage_setting_token_share, SettingItemType.button, title=getStringRes(R.string.devmode_push_token_title), value = getStringRes(R.string.devmode_log_go_share)))

            // A display-only row showing ConstDefine.downloadRoot; neither click handler matches
            // its id.
            settingList.add(NASettingListItem(R.id.app_manage_setting_log_file_path, SettingItemType.default_, title=getStringRes(R.string.devmode_log_file_path), value = ConstDefine.downloadRoot))
        }

        // One refresh after the whole rebuild; handlers that call updateUI get this refresh
        // without adding their own.
        settingAdapter.notifyDataSetChanged()
    }
}
