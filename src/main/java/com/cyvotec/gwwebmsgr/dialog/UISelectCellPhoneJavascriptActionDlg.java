package com.cyvotec.gwwebmsgr.dialog;

import android.app.Activity;

/**
 * 웹 페이지(Contacts.requestSaveContacts)에서 요청한 이름과 전화번호: 전화걸기 / 문자보내기 / 연락처에 저장
 */
public class UISelectCellPhoneJavascriptActionDlg extends UISelectCellPhoneActionDlg {

    public UISelectCellPhoneJavascriptActionDlg(Activity activity, String name, String telNum) {
        super(activity, name, telNum);
    }
}
