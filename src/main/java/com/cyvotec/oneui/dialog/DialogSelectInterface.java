/*
 * Callback a dialog uses to report a choice: action is one of these codes, and obj carries any
 * value that goes with it, such as the chosen language, or null.
 */
package com.cyvotec.oneui.dialog;

/**
 * Dialog에서 Select된 이벤트를 처리
 */
public interface DialogSelectInterface {
    int SetAffiliates = 0;
    int GotoConfigMenu = 1;
    int SetEmailClient = 2;
    int SetStartMenuSelect = 3;
    int SetShortcutMainScreen = 4;
    int SetLanguage = 5;
    int SetFidoAuthenticator = 6;
    int CancelFido = 7;
    int SetID_PW = 8;
	int ADD_MENU = 9;
    int REPLACE_WEBKITVIEW = 10;

    void onSelect(int action, Object obj);
}
