/*
 * Contacts plugin: its one action, requestSaveContacts, takes a name and a phone number and opens
 * a dialog on the activity's UI thread. Other actions get the "not found method" error.
 */
package com.cyvotec.framework.webkit.plugins;

import com.cyvotec.framework.webkit.NACallbackContext;
import com.cyvotec.framework.webkit.NAWebViewEngine;
import com.cyvotec.framework.webkit.NAWebviewPlugin;
import com.cyvotec.gwwebmsgr.dialog.UISelectCellPhoneJavascriptActionDlg;

import org.json.JSONArray;

/**
 *   전화번호저장요청
 */
public class NAPluginContacts extends NAWebviewPlugin {
    public static final String NAME = "Contacts";

    public NAPluginContacts(NAWebViewEngine engine) {
        super(engine);
    }

    @Override
    public void excute(String service, String action, JSONArray args, NACallbackContext callbackContext) {
        if ("requestSaveContacts".equals(action)) {
            // The callback context is not passed on, so a successful request is never answered to
            // the page.
            requestSaveContacts(args);
        }
        else {
            callbackContext.error("not found method");
        }
    }

    private void requestSaveContacts(JSONArray args) {
        try {
            String contactName = args.getString(0);
            String contactCell = args.getString(1);

            // The dialog is built inside runOnUiThread because it works with views, while excute
            // may run on another thread.
            webViewEngine.activity.runOnUiThread(()->{
                new UISelectCellPhoneJavascriptActionDlg(webViewEngine.activity, contactName, contactCell);
            });
        } catch (Exception e) {
            // Missing or non-string arguments are only printed, and the page gets no error reply.
            e.printStackTrace();
        }
    }
}
