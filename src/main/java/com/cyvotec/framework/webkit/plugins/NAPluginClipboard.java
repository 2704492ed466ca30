/*
 * Clipboard plugin for the web view: excute sends each action name to a handler, and each handler
 * answers through the given callback context. copy and paste use the system clipboard of the
 * engine's activity. configrations reads a JSON settings object and stores four clipboard limits
 * in NAProperties. openNaonClipboard hands the activity to ClipDataManager.
 */
package com.cyvotec.framework.webkit.plugins;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

import com.cyvotec.framework.webkit.NACallbackContext;
import com.cyvotec.framework.webkit.NAWebViewEngine;
import com.cyvotec.framework.webkit.NAWebviewPlugin;
import com.cyvotec.gwwebmsgr.common.NaLog;
import com.cyvotec.oneui.clip.ClipDataManager;
import com.cyvotec.oneui.datastore.NAProperties;

import java.util.HashSet;

import kr.co.cyvotec.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class NAPluginClipboard extends NAWebviewPlugin {
    public static final String NAME = "Clipboard";

    public NAPluginClipboard(NAWebViewEngine engine) {
        super(engine);
    }

    @Override
    public void excute(String service, String action, JSONArray args, NACallbackContext callbackContext) {

        // Action names are matched exactly, including their spelling; any other name gets the "not
        // found method" error.
        if ("configrations".equals(action)) {
            configrations(args, callbackContext);
        }
        else if ("openNaonClipboard".equals(action)) {
            openNaonClipboard(callbackContext);
        }
        else if ("copy".equals(action)) {
            copy(args, callbackContext);
        }
        else if ("paste".equals(action)) {
            paste(callbackContext);
        }
        else {
            callbackContext.error("not found method");
        }
    }

    private void copy(JSONArray args, NACallbackContext callbackContext) {
        NaLog.log("copy()");
        try {
            ClipboardManager clipboard = (ClipboardManager) webViewEngine.activity.getSystemService(Context.CLIPBOARD_SERVICE);

            String strCopyStr = args.getString(0);
            // An empty first argument is refused with an argumentless error, so the clipboard
            // keeps its old content; a missing argument throws from getString and reaches the
            // catch.
            if (strCopyStr.equals("")) {
                callbackContext.error();
                return;
            }

            // "clipText" is only the clip's label; the copied text is strCopyStr.
            ClipData clip = ClipData.newPlainText("clipText", strCopyStr);
            clipboard.setPrimaryClip(clip);

            callbackContext.success();
        } catch (Exception e) {
            callbackContext.error(e.toString());
        }
    }

    private void paste(NACallbackContext callbackContext) {
        NaLog.log("paste()");
        try {
            ClipboardManager clipboard = (ClipboardManager) webViewEngine.activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // Only a primary clip offering text/plain is read. When the clipboard holds no clip
            // the description is null, so this call throws and the catch reports the exception
            // text.
            if (!clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                callbackContext.error();
                return;
            }

            ClipData cd = clipboard.getPrimaryClip();
            // Only the first item of the clip is read, even if the clip has several.
            ClipData.Item item = cd.getItemAt(0);

            // getText() is null for a non-text item, so toString() throws and goes to the catch;
            // the null test below therefore never sees null, and only the empty string is refused
            // there.
            String strPasteStr =  item.getText().toString();
            if (strPasteStr == null || strPasteStr.equals("")) {
                callbackContext.error();
                return;
            }

            callbackContext.success(strPasteStr);

        } catch (Exception e) {
            callbackContext.error(e.toString());
        }
    }

    private void configrations(JSONArray args, NACallbackContext callbackContext) {
        NaLog.log("configrations()");
        try {
            JSONObject json = args.getJSONObject(0);

            JSONObject clipboardConfigrations = Util.getJSONObject(json, "clipboardConfigrations");
            int saveMaxLen = Util.getJsonIntData(clipboardConfigrations, "saveMaxLen");
            int topFiexedMaxLen = Util.getJsonIntData(clipboardConfigrations, "topFiexedMaxLen");
            // uploadMaxSize stays 0 when the key is absent or set to JSON null, since isNull is
            // true for both.
            long uploadMaxSize = 0;
            if (!clipboardConfigrations.isNull("uploadMaxSize")) {
                uploadMaxSize = clipboardConfigrations.getLong("uploadMaxSize");
            }

            JSONArray jsonArrayLimitExtentions = Util.getJSONArray(clipboardConfigrations, "limitExtentions");
            int jSize = jsonArrayLimitExtentions.length();
            // A HashSet drops repeats, so ["pdf","pdf","exe"] is stored as two extensions.
            HashSet<String> limitExtentions = new HashSet<>();
            for (int i = 0; i < jSize; i++) {
                String extStr = jsonArrayLimitExtentions.getString(i);
                limitExtentions.add(extStr);
            }

            // The setters run only after every value has been parsed, so a parse failure stores
            // nothing from this call.
            NAProperties.setSaveMaxLen(saveMaxLen);
            NAProperties.setTopFiexedMaxLen(topFiexedMaxLen);
            NAProperties.setUploadMaxSize(uploadMaxSize);
            NAProperties.setLimitExtentions(limitExtentions);

            callbackContext.success();
        } catch (Exception e) {
            // On any failure all four limits are reset to zero or an empty set rather than left at
            // earlier values.
            NAProperties.setSaveMaxLen(0);
            NAProperties.setTopFiexedMaxLen(0);
            NAProperties.setUploadMaxSize(0L);
            NAProperties.setLimitExtentions(new HashSet<>());

            callbackContext.error(e.toString());
        }

        // The logging runs after both the success and the failure path, so it shows whatever
        // values ended up stored.
        NaLog.log("setSaveMaxLen = " + NAProperties.getSaveMaxLen());
        NaLog.log("topFiexedMaxLen = " + NAProperties.getTopFiexedMaxLen());
        NaLog.log("uploadMaxSize = " + NAProperties.getUploadMaxSize());
        NaLog.log("limitExtentions = " + NAProperties.getLimitExtentions());
    }


    private void openNaonClipboard(NACallbackContext callbackContext) {
        NaLog.log("openNaonClipboard()");
        // 나온 Clipboard 오픈
        try {
            ClipDataManager.openNaonClipboard(webViewEngine.activity);
            callbackContext.success();
        } catch (Exception e) {
            callbackContext.error(e.toString());
        }
    }
}
