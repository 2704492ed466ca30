/*
 * Closes a second-authentication web screen by handing a result back to the activity that started
 * it. authResult packs the code, the message and two token strings from the page into a result
 * intent and finishes with RESULT_OK. close finishes with RESULT_CANCELED. registerOTP opens a
 * page-supplied URL in another app, or the store listing of the OTP package when no app can handle
 * it. Only an unknown action answers the callback context.
 */
package com.cyvotec.framework.webkit.plugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvotec.framework.webkit.NACallbackContext;
import com.cyvotec.framework.webkit.NAWebViewEngine;
import com.cyvotec.framework.webkit.NAWebviewPlugin;
import com.cyvotec.gwwebmsgr.common.AppLauncher;
import com.cyvotec.gwwebmsgr.common.NaLog;
import com.cyvotec.oneui.datastore.ConstDefine;

import kr.co.cyvotec.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class NAPluginM2ndAuth extends NAWebviewPlugin {
    public static final String NAME = "M2ndAuth";

    public NAPluginM2ndAuth(NAWebViewEngine webViewEngine) {
        super(webViewEngine);
    }

    @Override
    public void excute(String service, String action, JSONArray data, NACallbackContext callbackContext) {
        if ("authResult".equals(action)) {
            authResult(data);
        } else if("close".equals(action)) {
            close();
        } else if("registerOTP".equals(action)) {
            registerOTP(data);
        } else {
            callbackContext.error("not found method");
        }
    }

    private void authResult(JSONArray data) {
        // These defaults stay in place for any slot the page sends as null or leaves out, since
        // isNull is also true past the array's end.
        String resultCode = "1";
        String resultMsg = "";
        String authorization = "";
        String xAuthToken = "";

        try {
            if (!data.isNull(0)) resultCode = data.getString(0);
            if (!data.isNull(1)) resultMsg = data.getString(1);
            String authJson = "";
            if (!data.isNull(2)) authJson = data.getString(2);

            // Slot 2 is a JSON string parsed separately; an empty one leaves both tokens empty.
            if (!TextUtils.isEmpty(authJson)) {
                JSONObject obj = new JSONObject(authJson);
                authorization = Util.getJsonStringData(obj, "Authorization");
                xAuthToken = Util.getJsonStringData(obj, "xAuthToken");
            }
            NaLog.log(">>> resultCode = " + resultCode + ", resultMsg = " + resultMsg);
            // Only whether each token is present is logged, never its value.
            NaLog.log(">>> Authorization present = " + !TextUtils.isEmpty(authorization));
            NaLog.log(">>> xAuthToken present = " + !TextUtils.isEmpty(xAuthToken));

            Intent resultIntent = new Intent();
            resultIntent.putExtra("resultCode", resultCode);
            resultIntent.putExtra("resultMsg", resultMsg);
            resultIntent.putExtra("Authorization", authorization);
            resultIntent.putExtra("xAuthToken", xAuthToken);

            Activity ctx = this.webViewEngine.activity;
            ctx.setResult(Activity.RESULT_OK, resultIntent);
            ctx.finish();
        } catch(Exception e) {
            NaLog.log(e.toString());

            Intent resultIntent = new Intent();
            resultIntent.putExtra("resultCode", "1");
            resultIntent.putExtra("resultMsg", resultMsg);

            Activity ctx = this.webViewEngine.activity;
            ctx.setResult(Activity.RESULT_OK, resultIntent);
            ctx.finish();
        }
    }

    private void close() {
        Activity ctx = this.webViewEngine.activity;
        // No result intent is set, so the caller gets the cancellation without any extras.
        ctx.setResult(Activity.RESULT_CANCELED);
        ctx.finish();
    }

    private void registerOTP(JSONArray data) {
        try {
            String url = data.getString(0);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Activity ctx = this.webViewEngine.activity;
            // resolveActivity returns null when no installed app handles the URL. Errors such as a
            // missing slot 0 are only logged, and the callback is never answered.
            if(intent.resolveActivity(ctx.getPackageManager()) != null) {
                ctx.startActivity(intent);
            } else {
                AppLauncher launcher = new AppLauncher(ctx);
                launcher.goToGooglePlay(ConstDefine.Package.INSTANCE.getGWOTP());
            }
        } catch(Exception e) {
            NaLog.log(e.toString());
        }
    }

}
