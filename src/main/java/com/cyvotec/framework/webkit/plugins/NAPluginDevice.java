/*
 * Device plugin for the web view: getDeviceInfo returns the device's model, OS version and UUID as
 * a JSON string. setStatusBarHidden switches the activity window's fullscreen flag. Each action
 * replies through its callback context, and unknown actions get "not found method".
 */
package com.cyvotec.framework.webkit.plugins;

import android.app.Activity;
import android.view.WindowManager;

import com.cyvotec.framework.webkit.NACallbackContext;
import com.cyvotec.framework.webkit.NAWebViewEngine;
import com.cyvotec.framework.webkit.NAWebviewPlugin;
import com.cyvotec.gwwebmsgr.common.MDMInfoManager;

import com.cyvotec.naonpasslib.fido.common.DeviceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NAPluginDevice extends NAWebviewPlugin {
    public static final String NAME = "Device";

    public NAPluginDevice(NAWebViewEngine engine) {
        super(engine);
    }

    @Override
    public void excute(String service, String action, JSONArray args, NACallbackContext callbackContext) {
        if ("getDeviceInfo".equals(action)) {
            getDeviceInfo(callbackContext);
        }
        else if ("setStatusBarHidden".equals(action)) {
            setStatusBarHidden(args, callbackContext);
        }
        else {
            callbackContext.error("not found method");
        }
    }

    private void setStatusBarHidden(JSONArray args, NACallbackContext callbackContext) {
        final Activity activity = webViewEngine.activity;

        try {
            // A missing or non-boolean first argument throws JSONException, which is answered with
            // an argumentless error before any UI work.
            final boolean blnJsHidden = args.getBoolean(0);

            // The flag change and the success reply both run later on the UI thread, so success is
            // sent only after the window has changed.
            activity.runOnUiThread(() -> {
                if (blnJsHidden) {
                    // Setting FLAG_FULLSCREEN hides the status bar; clearing it shows the bar
                    // again.
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

                callbackContext.success();
            });

        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error();
        }
    }

    private void getDeviceInfo(NACallbackContext callbackContext) {
        try {
            String modelName = DeviceUtil.getDeviceModel();
            String platformVer = DeviceUtil.getReleaseVersion();

            // The UUID comes from MDMInfoManager using the activity, not from DeviceUtil.
            String uuid = MDMInfoManager.getDeviceUUID(webViewEngine.activity);

            // The reply looks like {"modelName":…,"platform":"Android","platformVer":…,"uuid":…};
            // platform is always the literal "Android".
            JSONObject json = new JSONObject();
            json.put("modelName", modelName);
            json.put("platform", "Android");
            json.put("platformVer", platformVer);
            json.put("uuid", uuid);

            callbackContext.success(json.toString());

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while collecting or packing the values gives an argumentless error, with
            // no partial JSON sent.
            callbackContext.error();
        }
    }
}
