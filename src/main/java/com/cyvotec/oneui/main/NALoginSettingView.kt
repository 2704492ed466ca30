/*
 * Provides the login settings screen, where the server address, a plain or secure connection with
 * an optional SSL port, and the login language are edited before saving. Edits stay in the temp
 * fields. Changing the address or tapping a connection radio builds a URL with getTempUrl and
 * requests the language list. Success there triggers the messenger server info request, and only
 * that second success sets successRequestLanguage. clickSaveBtn accepts the edits only when that
 * flag is set and the domain passes isValidURL; it then clears stored login credentials, writes
 * the edits through savePropertyData and restarts the app.
 */
package com.cyvotec.oneui.main

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.cyvotec.gwwebmsgr.R
import com.cyvotec.gwwebmsgr.common.CommonFun
import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.gwwebmsgr.datastore.DataStore
import com.cyvotec.gwwebmsgr.datastore.Langauge
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore
import com.cyvotec.gwwebmsgr.ui.MainFragmentActivity
import com.cyvotec.gwwebmsgr.ui.MainWebviewFragment
import com.cyvotec.oneui.common.isValidURL
import com.cyvotec.oneui.components.CEditText
import com.cyvotec.oneui.components.NANavigationBar
import com.cyvotec.oneui.components.NANavigationBarButton
import com.cyvotec.oneui.components.NANavigationBarDelegate
import com.cyvotec.oneui.components.NAView
import com.cyvotec.oneui.datastore.DispStatus
import com.cyvotec.oneui.datastore.NAProperties
import com.cyvotec.oneui.datastore.NATransition
import com.cyvotec.oneui.dialog.DialogSelectInterface
import com.cyvotec.oneui.dialog.UISelectLanguageDlg
import com.cyvotec.oneui.http.NAHttpOpenAPIManager
import com.cyvotec.oneui.http.ResponseInfo
import com.cyvotec.oneui.http.SimpleHttpOpenAPIDelegate
import com.cyvotec.oneui.setting.NAAppManageSettingView

import kr.co.cyvotec.util.DisplayUtil

/**
 * Serves as the navigation bar delegate, the click listener for the radios and rows, and the
 * selection callback for the language dialog, so all of these feed the same temp state below.
 */
class NALoginSettingView : NAView(), NANavigationBarDelegate, View.OnClickListener, DialogSelectInterface {
    private lateinit var navigationBar: NANavigationBar
    private lateinit var addressTextView: TextView
    private lateinit var addressEdit: CEditText
    private lateinit var generalPortTextView: TextView
    private lateinit var generalPortRadio: Button
    private lateinit var securePortTextView: TextView
    private lateinit var securePortSubTextView: TextView
    private lateinit var securePortRadio: Button
    private lateinit var languageTextView: TextView
    private lateinit var languageText: TextView
    private lateinit var languageIcon: ImageView
    private lateinit var languageRoot: LinearLayout
    private lateinit var managementRoot: LinearLayout
    private lateinit var managementTextView : TextView
    private lateinit var managementSubText : TextView
    private lateinit var securePortEdit : EditText

    /**
     * Gate for clickSaveBtn. Only successMsgrServerInfo and the cached-list check in
     * initializeView set it true. It is cleared when the address text changes, when a radio is
     * tapped with a valid address, and when either request fails.
     */
    private var successRequestLanguage: Boolean = false
    /**
     * Unsaved copies of the connection settings. initializeView seeds them from PropertyDataStore,
     * and they are written back only in savePropertyData, so leaving with back discards them.
     */
    private var tempSslSupport: Boolean = false
    private var tempDomain: String = ""
    /**
     * Holds the shown language name, not its code; savePropertyData maps the name back to a code.
     */
    private var tempLanguage: String = ""
    private var tempSslPort: String = ""

    /**
     * First step of the server check: success moves on to the messenger server info request, and
     * failure clears the language and the save flag.
     */
    val languageListDelegate: SimpleHttpOpenAPIDelegate = object: SimpleHttpOpenAPIDelegate()
    {
        override fun onSuccess(responseInfo: ResponseInfo)
        {
            successLanguageList()
        }//onSuccess

        override fun onError(responseInfo: ResponseInfo)
        {
            errorLanguageList()
        }//onError
    }//languageListDelegate

    /**
     * Second step, sent only after the language list succeeded; its outcome alone decides whether
     * saving is allowed.
     */
    val msgrServerInfoDelegate: SimpleHttpOpenAPIDelegate = object: SimpleHttpOpenAPIDelegate()
    {
        override fun onSuccess(responseInfo: ResponseInfo)
        {
            successMsgrServerInfo()
        }//onSuccess

        override fun onError(responseInfo: ResponseInfo)
        {
            errorMsgrServerInfo()
        }//onError

    }//msgrServerInfoDelegate

    var addressTextWatcher: TextWatcher=object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
        }

        // Empty text clears the language and the save flag at once. Otherwise a request goes out
        // only when the text differs from tempDomain, so restoring the same value does not
        // refetch. An invalid URL still clears the flag but sends nothing, which keeps save
        // blocked.
        override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            NaLog.log("onTextChanged $charSequence")
            val inputDomain = charSequence?.toString()
            if (inputDomain.isNullOrEmpty()) {
                errorLanguageList()
                return
            }
            //"my.na" 입력은 무시한다.
            if (tempDomain != inputDomain  &&  inputDomain != "my.na")
            {
                // tempDomain is updated before getTempUrl is called so the request URL uses the
                // newly typed domain.
                tempDomain = inputDomain
                successRequestLanguage = false
                if (isValidURL(inputDomain))
                {
                    //요청시에는 ssl 포트 확인하기.
                    NAHttpOpenAPIManager.shared.getLangaugeList(tempDomain, getTempUrl(), languageListDelegate)
                }
            }
        }

        override fun afterTextChanged(editable: Editable?) {
        }
    }

    var portTextWatcher: TextWatcher=object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            NaLog.log("onTextChanged")
            var portStr = charSequence.toString()
            // An empty field counts as 443, which getTempUrl leaves out of the URL.
            if (portStr.isEmpty()) {
                portStr = "443"
            }
            else {
                // Values above 65535 are outside the TCP port range. Typing 70000 restores the
                // stored sslPort instead. setText runs this watcher again with that value, and for
                // an in-range value the nested call assigns tempSslPort, so the early return only
                // skips the rejected number.
                if (portStr.toInt() > 65535) {
                    portStr = PropertyDataStore.NC().sslPort
                    securePortEdit.setText(portStr)
                    // Keeps the cursor at the end of the restored text.
                    securePortEdit.setSelection(portStr.length)
                    return
                }
            }
            tempSslPort = portStr
        }

        override fun afterTextChanged(editable: Editable?) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        // Each include reuses the same child ids such as item_setting_title, so every field is
        // looked up inside its own include root.
        val view = inflater.inflate(R.layout.content_login_setting, container, false)
        navigationBar = view.findViewById<NANavigationBar>(R.id.login_setting_navigation_bar)!!
        var root = view.findViewById<View>(R.id.login_setting_address_include)!!
        addressTextView = root.findViewById(R.id.item_setting_title)!!
        addressEdit = root.findViewById(R.id.item_setting_edittext)!!

        root = view.findViewById(R.id.login_setting_connect_include)!!
        generalPortTextView = root.findViewById(R.id.item_setting_title)!!
        generalPortRadio = root.findViewById(R.id.btn_radio)!!

        root = view.findViewById(R.id.login_setting_port_include)!!
        securePortTextView = root.findViewById(R.id.item_setting_title)!!
        securePortSubTextView = root.findViewById(R.id.item_setting_sub_value)!!
        securePortRadio = root.findViewById(R.id.btn_radio)!!
        securePortEdit = root.findViewById(R.id.edittext)!!

        languageRoot = view.findViewById<LinearLayout>(R.id.login_setting_languege_root)!!
        root = view.findViewById(R.id.login_setting_languege_include)!!
        languageTextView = root.findViewById(R.id.item_setting_title)!!
        languageText = root.findViewById(R.id.item_setting_value)!!
        languageIcon = root.findViewById(R.id.item_setting_navi)!!

        managementRoot = view.findViewById<LinearLayout>(R.id.login_setting_management_root)!!
        root = view.findViewById(R.id.login_setting_management_include)!!
        managementTextView = root.findViewById(R.id.item_setting_title)!!
        managementSubText = root.findViewById(R.id.item_setting_value)!!

        return view
    }

    override fun initializeView()
    {
        super.initializeView()

        blockTouch(); //뒤로 터치 되지 않도록 막기

        // Padding values are given in dp and converted to pixels for the address field's inner
        // edit.
        val padingLeft: Int = DisplayUtil.convertDiptoPix(parantVC, 8)
        val paddingRight: Int = DisplayUtil.convertDiptoPix(parantVC, 22)

        val textSizeMsgr = DisplayUtil.getDefaultTextSize(parantVC)
        addressEdit.setEditPadding(padingLeft, 0, paddingRight, 0)
        addressEdit.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMsgr.textfieldsize)

        // Email-style input with suggestions off gives a keyboard suited to typing a host name
        // without autocorrect.
        addressEdit.getEditText().inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        securePortEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeMsgr.textfieldsize)
        navigationBar.setTitle(getStringRes(R.string.login_setting_title))
        // The left button reaches didSelectNavigationBarItem as index 0 (back) and the right one
        // as index 1 (save).
        navigationBar.leftButton = NANavigationBarButton("", R.drawable.icon_back, 0, 0)
        navigationBar.rightButton = NANavigationBarButton()
        navigationBar.delegate = this
        navigationBar.setRightBtnVisibility(View.VISIBLE)
        navigationBar.invalidate()

        addressTextView.setText(R.string.login_setting_address_title)
        generalPortTextView.setText(R.string.login_setting_general_port_title)
        securePortTextView.setText(R.string.login_setting_security_title)
        languageTextView.setText(R.string.login_setting_languege_title)
        securePortSubTextView.setText(R.string.login_setting_security_subtitle);
        securePortSubTextView.visibility = View.VISIBLE;

        //관리자 설정
        managementTextView.setText(R.string.app_manage_setting_title)
        managementSubText.setText("")

        // The radio state comes from the stored SSL flag; the port field and its subtitle show
        // only for the secure choice.
        if (PropertyDataStore.NC().isSslSupport) {
            generalPortRadio.isSelected = false
            securePortRadio.isSelected = true
            securePortSubTextView.visibility = View.VISIBLE
            securePortEdit.visibility = View.VISIBLE
            tempSslSupport = true
        }
        else {
            generalPortRadio.isSelected = true
            securePortRadio.isSelected = false
            securePortSubTextView.visibility = View.GONE
            securePortEdit.visibility = View.GONE
            tempSslSupport = false
        }

        //ssl 포트 설정.
        val sslPort = PropertyDataStore.NC().sslPort

        // Set before portTextWatcher is attached, so this does not run the watcher; tempSslPort is
        // copied directly instead.
        securePortEdit.setText(sslPort)

        tempSslPort = sslPort

        generalPortRadio.setOnClickListener(this)
        securePortRadio.setOnClickListener(this)
        languageRoot.setOnClickListener(this)
        languageText.setOnClickListener(this)
        managementRoot.setOnClickListener(this)
        managementTextView.setOnClickListener(this)

        // Watchers and click listeners are attached only after the radio and port state are set,
        // so those initial assignments do not run the handlers.
        addressEdit.getEditText().addTextChangedListener(addressTextWatcher)
        securePortEdit.addTextChangedListener(portTextWatcher)

        // Shows the language for the stored code before any new request is made.
        updateLanguageName()

        // Lets save proceed without a new request when a language list is already cached and a
        // language code is stored.
        if (isValidURL(tempDomain))
        {
            val languageList = DataStore.getLangaugeList().langaugeList
            val loginSelectLangCode = PropertyDataStore.NC().loginSelectLangCode
            if (!languageList.isEmpty())
            {
                if (loginSelectLangCode.length > 0)
                {
                    successRequestLanguage = true
                }
            }
        }

        //회사주소 설정.
        val companyUrl = PropertyDataStore.NC().companyURL
        addressEdit.setText(companyUrl)
        // Keeping tempDomain equal to the stored address means the address watcher only requests
        // again once the text actually changes.
        tempDomain = companyUrl
    }//initializeView

    /**
     * With no stored code or an empty list, the DataStore fallback string is shown. Otherwise the
     * entry whose code matches is used, e.g. code "en" in a list holding "ko" and "en" shows the
     * "en" entry's name.
     */
    fun updateLanguageName()
    {
        //현재 언어 가져오기.
        var word_company_langauge: String
        val langCode = PropertyDataStore.NC().loginSelectLangCode
        val languageList = DataStore.getLangaugeList().langaugeList
        if (langCode == "" || languageList.size == 0) {
            word_company_langauge = DataStore.getLangaugeList().getLangString(parantVC, false)
        }
        else {
            // Defaults to the first entry, so an unmatched stored code still shows a name.
            word_company_langauge = languageList.get(0).name;
            for (l in languageList) {
                if (langCode.equals(l.code)) {
                    word_company_langauge = l.name;
                    break;
                }
            }
        }
        languageText.text = word_company_langauge
        tempLanguage =  languageText.text.toString()
    }

    /**
     * A null language leaves both the label and tempLanguage unchanged.
     */
    fun updateLanguageName(language : Langauge?)
    {
        language?.let {
            languageText.text = it.name
            tempLanguage =  languageText.text.toString()
        }
    }

    override fun didSelectNavigationBarItem(selectedIndex: Int)
    {
        NaLog.log("didSelectNavigationBarItem selectedIndex = ${selectedIndex}")
        // Only indices 0 and 1 are handled; any other index does nothing.
        when(selectedIndex)
        {
            0->{
                hideKeyboardAll()
                onBackPressed()
            }
            1-> { //저장하기.
                clickSaveBtn()
            }
        }

    }//didSelectNavigationBarItem

    override fun onSelect(type: Int, selectedValue: Any?) {
        // Only selection type 5 is handled; other types and non-Langauge values are ignored.
        if (type == 5)//언어
        {
            val language = selectedValue as? Langauge
            language?.let {
                updateLanguageName(language)
            }
        }
    }//onSelect

    override fun onClick(v: View)
    {
        NaLog.log("onClick")
        // Read once here and used by both radio branches.
        val inputDomain = addressEdit.getText().toString()
        NaLog.log("inputDomain = ${inputDomain}")
        if ( v == generalPortRadio)
        {
            // tempSslSupport is set before getTempUrl so the request scheme follows the tapped
            // radio. The domain argument comes from the field text, while getTempUrl builds from
            // tempDomain.
            tempSslSupport = false
            generalPortRadio.setSelected(true)
            securePortRadio.setSelected(false)
            securePortSubTextView.visibility = View.GONE
            securePortEdit.visibility = View.GONE
            if (inputDomain.length > 0 && isValidURL(inputDomain))
            {
                successRequestLanguage = false
                //요청시에는 ssl 포트 확인하기.
                NAHttpOpenAPIManager.shared.getLangaugeList(inputDomain, getTempUrl(), languageListDelegate)
            }
        }
        else if ( v == securePortRadio)
        {
            tempSslSupport = true
            generalPortRadio.setSelected(false)
            securePortRadio.setSelected(true)
            securePortSubTextView.visibility = View.VISIBLE
             securePortEdit.visibility = View.VISIBLE
            if (inputDomain.length > 0 && isValidURL(inputDomain))
            {
                successRequestLanguage = false
                //요청시에는 ssl 포트 확인하기.
                NAHttpOpenAPIManager.shared.getLangaugeList(inputDomain, getTempUrl(), languageListDelegate)
            }
        }
        else if (v == languageRoot || v == languageIcon || v == languageText){
            // The dialog opens only while a language name is shown. The error handlers blank the
            // label, so no dialog opens after a failed fetch.
            val word_company_langauge = languageText.text
            if (word_company_langauge.length == 0)
                return

            UISelectLanguageDlg(context, this)
        }//if
        else if (v == managementRoot || v == managementTextView)
        {
            // Opens the app management settings as a child view; onBackPressed forwards to it
            // while it is on top.
            addChildView(NAAppManageSettingView.newInstance())
        }


    }//onClick

    /**
     * Called only from successLanguageList, with the field text and the same URL built by
     * getTempUrl.
     */
    private fun requestMsgrInfo()
    {
        //메신저 서버 정보 요청
        NAHttpOpenAPIManager.getMsgrServerInfo(addressEdit.getText().toString(),
            getTempUrl(), msgrServerInfoDelegate)

    }

    //Delegate 처리
    fun successLanguageList()
    {
        NaLog.log("successLanguageList()")

        // Re-reads the language list from DataStore so the label matches what the server just
        // returned.
        updateLanguageName()

        requestMsgrInfo()
    }//successLanguageList

    fun successMsgrServerInfo() {
        NaLog.log("successLanguageList()")
        // The only place a completed request turns the save flag on.
        successRequestLanguage = true
    }

    fun errorLanguageList()
    {
        // Blanking the label also blocks the language dialog until a later request succeeds.
        successRequestLanguage = false
        NaLog.log("errorLanguageList()")
        languageText.text = ""
    }//errorLanguageList

    fun errorMsgrServerInfo() {
        // Same reset as errorLanguageList, so failure at either step leaves save blocked.
        successRequestLanguage = false
        languageText.text = ""
    }

    fun clickSaveBtn()
    {
        // Both checks must pass. A valid address whose requests never finished is still rejected
        // with the input error alert.
        if (successRequestLanguage && isValidURL(tempDomain))
        {
            val gwDomain = NAProperties.shared.gwDomain
            NaLog.log("기존 도메인 = ${gwDomain}")
            NaLog.log("신규 도메인 = ${tempDomain}")

            //기존의 도메인가에 바뀌었는지 확인.
            if (gwDomain != tempDomain)
            {
                // When the domain changed, these limits are reset to 0 as soon as save is tapped,
                // before the alert is shown.
                NAProperties.shared.saveMaxLen = 0
                NAProperties.shared.topFiexedMaxLen = 0
                NAProperties.shared.uploadMaxSize = 0L
                NAProperties.shared.limitExtentions = HashSet()
            }//if

            // The credential reset, property save and restart are passed to showAlertMessage as
            // this Runnable.
            parantVC.showAlertMessage(getStringRes(R.string.Information), getStringRes(R.string.login_info_setting_save_info), Runnable() {
                run(){
                    NaLog.log("기존 도메인 = ${NAProperties.shared.gwDomain}")
                    NaLog.log("신규 도메인 = ${tempDomain}")

                    // A value of -1 is kept, and any other value is reset to 0.
                    if (NAProperties.shared.fidoSelectInit != -1) {
                        NAProperties.shared.fidoSelectInit = 0
                    }
                    NAProperties.shared.password = ""
                    NAProperties.shared.gwLoginMethod = ""

                    NAProperties.shared.autoLogin = false
                    NAProperties.shared.autoLoginFido = false
                    // Login info is saved first, then the connection settings, and only then does
                    // the app restart.
                    NAProperties.shared.saveLoginInfo()

                    savePropertyData()

                    CommonFun.restartApp(parantVC, true);

                }//run
            }, false)

        }//if
        else {
            // Shown when the save flag is off or the domain is invalid; nothing is stored.
            parantVC.showAlertMessage(getStringRes(R.string.Information), getStringRes(R.string.login_info_setting_save_input_error), null, false)
        }

    }//clickSaveBtn

    fun savePropertyData()
    {
        PropertyDataStore.NC().let {
            it.companyURL = tempDomain
            it.sslPort = tempSslPort
            it.isSslSupport = tempSslSupport;

            val languageList = DataStore.getLangaugeList().langaugeList

            //선택한 언어의 코드 가져오기.
            if (tempLanguage.isNotEmpty()) {
                // Looks up the code by display name: tempLanguage "English" with an entry named
                // "English" and code "en" stores "en", and no matching name stores an empty
                // string.
                val languageCode = languageList.firstOrNull {
                    it.name == tempLanguage
                }?.code.orEmpty() //이름이 같은 언어의 코드, 없으면 빈 문자열

                PropertyDataStore.NC().loginSelectLangCode = languageCode
            }//selectLanguageCode
            else
            {
                //첫번째 데이터로 설정하기.
                PropertyDataStore.NC().loginSelectLangCode = languageList[0].code
            }
            NaLog.log("loginSelectLangCode = ${PropertyDataStore.NC().loginSelectLangCode}")
        }
    }//savePropertyData

    fun getTempUrl() : String
    {
        var companyUrl = "http"
        if (tempSslSupport) {companyUrl = "https"}

        companyUrl = "${companyUrl}://${tempDomain}"
        if (tempSslSupport && tempSslPort.length > 0) {
            if (tempSslPort != "443")
            {
                companyUrl = "${companyUrl}:${tempSslPort}";
            }
        }
        return companyUrl}

    /**
     * 액티비티에서 오는 백버튼 이벤트 처리
     */
    override fun onBackPressed()
    {
        NaLog.log("NALoginSettingView onBackPressed()")
        // While child views are open, back goes only to the top one as an NAView, and this screen
        // stays.
        val fragments = cf.fragments
        if (fragments.size > 0) {
            val childFragment = cf.fragments.last() as? NAView
            childFragment?.onBackPressed()
        } else {
            val propertyDataStore = PropertyDataStore.NC()

            val companyURL = PropertyDataStore.NC().companyURL
            NaLog.log("companyURL = ${companyURL}")
            // Without a stored company URL there is no screen to go back to, so the activity is
            // finished.
            if (companyURL.isNullOrEmpty()) {
                parantVC.finish()
                return
            }

            //로그인 화면 또는 MainWebviewFragment로 이동
            this.parentFragmentManager.popBackStack()
            // nativeLoginYN picks the login view or the web view as the screen to go to. It is
            // added only if no view with that tag exists, and it is registered as the activity's
            // back-key listener.
            if (propertyDataStore.nativeLoginYN) {
                if (NAMainViewManager.findChildView<NAView>("NALoginView") == null) {
                    //로긴 뷰에 리로드 해주기.
                    val loginView = NALoginView.newInstance(false, -1, null)
                    (parantVC as MainFragmentActivity).setOnKeyBackPressedListener(loginView)
                    NAMainViewManager.addChildView(loginView)
                }
            } else {
                if (NAMainViewManager.findChildView<NAView>("MainWebviewFragment") == null) {
                    val mainWebviewFragment = MainWebviewFragment.newInstance()
                    (parantVC as MainFragmentActivity).setOnKeyBackPressedListener(
                        mainWebviewFragment
                    )
                    NAMainViewManager.addChildView(mainWebviewFragment)
                }
            }
        }
    }


    companion object {
        @JvmStatic
        fun newInstance() = NALoginSettingView().apply {
                arguments = Bundle().apply {
                    putString(InstanceKey.VIEWTAG, "NALoginSettingView")
                    putString(InstanceKey.STATUS, DispStatus.loginSetting.name)
                    putString(InstanceKey.TRANSITION, NATransition.bottomToTop.name)
                }

            }
    }
}
