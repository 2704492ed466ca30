/*
 * Opens native Android settings screens when a web page asks for them. excute picks a handler by
 * the action name, and each handler posts its work to the UI thread, starts a settings activity,
 * then sets a slide transition. Push settings choose their screen from the stored push server
 * version.
 */
package com.cyvotec.framework.webkit.plugins;

import android.content.Intent;

import com.cyvotec.framework.webkit.NACallbackContext;
import com.cyvotec.framework.webkit.NAWebViewEngine;
import com.cyvotec.framework.webkit.NAWebviewPlugin;
import com.cyvotec.framework.webkit.plugins.fido.UIConfigFido;
import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.common.NumberUtil;
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore;
import com.cyvotec.gwwebmsgr.ui.UIConfigPush;
import com.cyvotec.gwwebmsgr.ui.UIConfigPush702;

import org.json.JSONArray;

/**
 * 푸시메시지 수신 설정 및 지문인증 설정을 위한 클래스
 */
public class NAPluginSettings extends NAWebviewPlugin {
    public static final String NAME = "Settings";

    public NAPluginSettings(NAWebViewEngine webViewEngine) {
        super(webViewEngine);
    }

    @Override
    public void excute(String service, String action, JSONArray args, NACallbackContext callback) {
        // Only the action string is checked: service and args are ignored, and a matched action
        // returns without calling the callback.
        if("runPushMsgSettings".equals(action)){
            runPushMsgSettings();
        }else if("runBioSettings".equals(action)){
            runBioSettings();
        }else{
            callback.error("not found method");
        }
    }

    private void runPushMsgSettings(){
        // Posting to the UI thread runs the launch and the transition on the activity's main
        // thread, whatever thread the caller is on.
        webViewEngine.activity.runOnUiThread(() -> {
            String pushServerVersion = PropertyDataStore.NC().getPushServerVersion();
            // A stored version of "702" or higher opens UIConfigPush702, while "701" opens
            // UIConfigPush.
            if(NumberUtil.parseInt(pushServerVersion) >= 702){
                webViewEngine.activity.startActivity(new Intent(webViewEngine.activity, UIConfigPush702.class));
            }else{
                webViewEngine.activity.startActivity(new Intent(webViewEngine.activity, UIConfigPush.class));
            }
            // This is called right after startActivity so the slide animation applies to that
            // launch.
            webViewEngine.activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        });
    }

    private void runBioSettings(){
        webViewEngine.activity.runOnUiThread(() -> {
            webViewEngine.activity.startActivity(new Intent(webViewEngine.activity, UIConfigFido.class));
            webViewEngine.activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        });
    }

}
