/*
 * Turns dialog requests from web content into native dialogs. excute matches the action name and
 * passes the JSON argument array to one of five methods. Each reads positional fields, sets up a
 * CustomDialog or UISelectListDlg with the callback context, and shows it. The page's reply comes
 * from the dialog through that callback context. These methods answer the callback themselves only
 * with error(), when the JSON lacks an expected field or has the wrong type.
 */
package com.cyvotec.framework.webkit.plugins;

import android.content.Context;

import com.cyvotec.framework.webkit.NACallbackContext;
import com.cyvotec.framework.webkit.NAWebViewEngine;
import com.cyvotec.framework.webkit.NAWebviewPlugin;
import com.cyvotec.gwwebmsgr.dialog.CustomDialog;
import com.cyvotec.gwwebmsgr.dialog.UISelectListDlg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    ALERT, CONFIRM, PROMPT, ACTIONSHEET
 */

public class NAPluginDialogs extends NAWebviewPlugin {

    public static final String NAME = "Dialogs";

    public NAPluginDialogs(NAWebViewEngine webViewEngine) {
        super(webViewEngine);
    }

    @Override
    public void excute(String service, String action, JSONArray data, NACallbackContext callbackContext) {
        if (action.equals("alert")) {
            showAlert(webViewEngine.activity, data, callbackContext);
        } else if (action.equals("confirm")) {
            showConfirm(webViewEngine.activity, data, callbackContext);
        } else if (action.equals("prompt")) {
            showPrompt(webViewEngine.activity, data, callbackContext);
        } else if (action.equals("actionSheet")) {
            showActionSheet(webViewEngine.activity, data, callbackContext);
        } else if (action.equals("actionSheetWithSelectedIndex")) {
            actionSheetWithSelectedIndex(webViewEngine.activity, data, callbackContext);
        }
        else {
            // Action names are matched exactly and case-sensitively; an unknown action answers
            // with the text "not found method" instead of throwing.
            callbackContext.error("not found method");
        }
    }


    /*
        Data format : ["title","message","OK"]
    */

    public void showAlert(Context context, JSONArray data, NACallbackContext callbackContext) {
        try {
            String title = data.getString(0);
            String message = data.getString(1);
            // The third element becomes label0, the dialog's only button; any of the three missing
            // makes getString throw, which ends in error().
            String lable1 = data.getString(2);
            new CustomDialog.Builder(webViewEngine.activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setlabel0(lable1)
                    .setCallback(callbackContext)
                    .build()
                    .show();
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error();
        }
    }

    /*
        Data format : ["title","message",["label1","label2"]]
    */

    public void showConfirm(Context context, JSONArray data, NACallbackContext callbackContext) {
        try {
            String title = data.getString(0);
            String message = data.getString(1);
            JSONArray labelArray = data.getJSONArray(2);
            // The label count picks the screen: 1 gives ALERT, 2 gives CONFIRM1, and any other
            // count gives CONFIRM2 with three labels. For example, ["Delete","Sure?",["Yes","No"]]
            // shows CONFIRM1 with label0 "Yes" and label1 "No".
            int size = labelArray.length();
            // An empty label array throws here, so a size of 0 never reaches the screen choice and
            // the page gets error().
            String label0 = labelArray.getString(0);
            CustomDialog.Builder dlgBuilder = new CustomDialog.Builder(webViewEngine.activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setlabel0(label0)
                    .setCallback(callbackContext);
            if (size == 1) {
                dlgBuilder.setScreen(CustomDialog.Screen.ALERT).build().show();
            } else if (size == 2) {
                String label1 = labelArray.getString(1);
                dlgBuilder.setScreen(CustomDialog.Screen.CONFIRM1).setlabel1(label1).build().show();
            } else {
                String label1 = labelArray.getString(1);
                dlgBuilder.setlabel2(labelArray.getString(2)).setlabel1(label1).setScreen(CustomDialog.Screen.CONFIRM2).build().show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error();
        }
    }

    /*
         Data format : [title,message,{placeholder:"",isPassword:"",keyboardType:""(optional)},[OK,Cancel,del]]
     */

    public void showPrompt(Context context, JSONArray data, NACallbackContext callbackContext) {

        try {
            String title = data.getString(0);
            String message = data.getString(1);
            JSONObject optJSON = data.getJSONObject(2);
            // placeholder and isPassword are required keys; if either is absent, getString throws
            // and the page gets error().
            String placeholder = optJSON.getString("placeholder");
            String isPassword = optJSON.getString("isPassword");
            JSONArray labelArray = data.getJSONArray(3);

            int size = labelArray.length();
            String label0 = labelArray.getString(0);

            CustomDialog.Builder dlgBuilder = new CustomDialog.Builder(webViewEngine.activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setlabel0(label0)
                    .setPlaceholder(placeholder)
                    .setIsPassword(Boolean.parseBoolean(isPassword))
                    .setCallback(callbackContext);
            // isNull is true both for a missing key and for a JSON null, so either one leaves the
            // keyboard type unset.
            if (!optJSON.isNull("keyboardType")) {
                dlgBuilder.setkeyboardType(optJSON.getString("keyboardType"));
            }
            // a single label keeps the builder's default screen
            if (size == 2) {
                dlgBuilder.setScreen(CustomDialog.Screen.PROMPT1)
                        .setlabel1(labelArray.getString(1));
            } else if (size != 1) {
                dlgBuilder.setScreen(CustomDialog.Screen.PROMPT2)
                        .setlabel1(labelArray.getString(1))
                        .setlabel2(labelArray.getString(2));
            }

            dlgBuilder.build().show();
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error();
        }

    }

    /*
        Data format : ["title",["btn1","btn2"]]
    */

    public void showActionSheet(Context context, JSONArray data, NACallbackContext callbackContext) {
        try {
            String title = data.getString(0);
            JSONArray btnArray = data.getJSONArray(1);
            // Every button entry is read with getString, so a missing or null entry throws and the
            // page gets error().
            String[] buttons = new String[btnArray.length()];
            for (int i = 0, len = btnArray.length(); i < len; i++) {
                buttons[i] = btnArray.getString(i);
            }

            // The preselected index is fixed at 0 here; actionSheetWithSelectedIndex is the
            // variant that takes it from the data.
            new UISelectListDlg(webViewEngine.activity, title, buttons, 0, callbackContext);

        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error();
        }
    }


    /*
        Data format : [index,title,["btn1","btn2"]]
    */

    public void actionSheetWithSelectedIndex(Context context, JSONArray data, NACallbackContext callbackContext) {
        try {
            int index = 0;
            try {
                // Any failure to read or parse the index, such as a missing first element or the
                // text "abc", is swallowed and leaves 0; ["2","Pick",["A","B","C"]] preselects
                // index 2.
                index = Integer.parseInt(data.getString(0));
            } catch (Exception e) {}

            String title = data.getString(1);
            JSONArray btnArray = data.getJSONArray(2);
            String[] buttons = new String[btnArray.length()];
            for (int i = 0, len = btnArray.length(); i < len; i++) {
                buttons[i] = btnArray.getString(i);
            }

            new UISelectListDlg(webViewEngine.activity, title, buttons, index, callbackContext);

        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error();
        }
    }

    

}
