/*
 * Exposes FIDO biometric actions to web-page script through the webview plugin interface. excute
 * dispatches on the action name to handlers that parse a JSON object from args[0] and store server
 * policy flags in PropertyDataStore. Each handler then either answers the callback itself or hands
 * off to FidoManager with the hosting activity. The constructor sets the app-pass manager's FIDO
 * version from the native-login setting. Every call overwrites the static callbackContext, so it
 * holds only the most recent request's context.
 */
package com.cyvotec.framework.webkit.plugins.fido;

import android.text.TextUtils;

import com.cyvotec.framework.webkit.NACallbackContext;
import com.cyvotec.framework.webkit.NAWebViewEngine;
import com.cyvotec.framework.webkit.NAWebviewPlugin;
import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.common.NaLog;
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore;
import com.cyvotec.naonpasslib.fido.NAAppPassManager;
import com.cyvotec.naonpasslib.fido.datastore.FIDO_VERSION;

import kr.co.cyvotec.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class NAPluginFido extends NAWebviewPlugin {
    public static final String NAME = "Fido";
    /**
     * Static and shared by all instances; reassigned on every excute call.
     */
    public static NACallbackContext callbackContext;

    private NAAppPassManager naAppPassManager;

    public NAPluginFido(NAWebViewEngine webViewEngine) {
        super(webViewEngine);
        NaLog.log("NAPluginFido init()");
        // Obtained with the application context rather than the activity, with library logging
        // switched on.
        naAppPassManager = NAAppPassManager.Companion.getInstance(webViewEngine.activity.getApplicationContext());
        naAppPassManager.setLog(true);

        // DOMAIN version when native login is on, EMPID otherwise; decided once, when the plugin
        // is constructed.
        if(PropertyDataStore.NC().getNativeLoginYN()){
            naAppPassManager.setVersion(FIDO_VERSION.DOMAIN);
        }else{
            naAppPassManager.setVersion(FIDO_VERSION.EMPID);
        }
    }

    @Override
    public void excute(String serviceName, String actionName, JSONArray args, NACallbackContext callbackContext) {
        // Saved before dispatch, so the static field points at this call's context even when the
        // action is unknown and an error is sent.
        NAPluginFido.callbackContext = callbackContext;
        // Action names are matched exactly and case-sensitively; getRegisteredAuthenticators uses
        // neither the args nor the callback.
        if("registerCheck".equals(actionName)) {
            registerCheck(args, callbackContext);
        } else if("autoLoginCheck".equals(actionName)) {
            autoLoginCheck(args, callbackContext);
        } else if("authentication".equals(actionName)) {
            authentication(args, callbackContext);
        } else if("getRegisteredAuthenticators".equals(actionName)) {
            getRegisteredAuthenticators();
        } else {
            callbackContext.error("not found method");
        }
    }

    //지문등록확인
    private void registerCheck(JSONArray args, NACallbackContext callbackContext) {
        // args[0] must be a JSON string. A flag is stored as true only for the exact text "true",
        // except meCertRequiredYN, which is also true when empty or null. For example, "TRUE"
        // stores false, and "" for meCertRequiredYN stores true.
        NaLog.log("registerCheck()");

        PropertyDataStore property = PropertyDataStore.NC();
        //최초접속했는지 기록 가져오기.....
        int saveMode = property.getFidoSelectInit();



        try{
            JSONObject responseJson = new JSONObject(args.getString(0));
            String userAuthYN = Util.getJsonStringData(responseJson, "userAuthYN");
            String bioCertRegRequiredYN = Util.getJsonStringData(responseJson, "bioCertRegRequiredYN");
            String meCertRequiredYN = Util.getJsonStringData(responseJson, "meCertRequiredYN");

            property.setUserAuthYN("true".equals(userAuthYN));
            property.setBioCertRegRequiredYN("true".equals(bioCertRegRequiredYN));
            property.setMeCertRequiredYN(TextUtils.isEmpty(meCertRequiredYN) || "true".equals(meCertRequiredYN));

            NaLog.log("isUserAuthYN = "+property.isUserAuthYN());
            NaLog.log("isBioCertRegRequiredYN = "+property.isBioCertRegRequiredYN());
            NaLog.log("isMeCertRequiredYN = "+property.isMeCertRequiredYN());

            //서버정책에서 생체 등록이 필요한 경우일때...
            if(property.isBioCertRegRequiredYN()){
                NaLog.log("isBioRegRequired...");
                FidoManager.requestRequiredRegister(webViewEngine.activity);

            //최초 1회 진입 시 등록
            }else if(saveMode == -1){
                NaLog.log("FidoMode.INIT ");
                // Confirming the dialog runs checkEmailAuth and cancelling runs cancelAlert.
                FidoManager.showPassDialog(webViewEngine.activity, webViewEngine.activity.getString(R.string.fido_init_alert),
                        () -> FidoManager.checkEmailAuth(webViewEngine.activity),
                        () -> FidoManager.cancelAlert(webViewEngine.activity)
                );
            }else{
                //이미 등록된 상태, 성공 응답
                NaLog.log("생체등록 최초 등록 됨....");
                callbackContext.success(FidoManager.getResponseJsonString("0", "생체등록 최초 등록 체크여부 확인"));
            }
        }catch (Exception e){
            // Any failure, including malformed JSON in args[0], is reported through success with
            // code "3" and the exception text, not through error.
            callbackContext.success(FidoManager.getResponseJsonString("3", e.toString()));
        }
    }

    //자동로그인 확인
    private void autoLoginCheck(JSONArray args, NACallbackContext callbackContext) {
        NaLog.log("autoLoginCheck()");
        PropertyDataStore property = PropertyDataStore.NC();
        property.getFidoSelectInit();
        try {
            JSONObject responseJson = new JSONObject(args.getString(0));
            // Parses the same three policy flags as registerCheck, plus selectedAAID, which is
            // stored before any branching.
            String selectedAAID = Util.getJsonStringData(responseJson, "selectedAAID");
            String userAuthYN = Util.getJsonStringData(responseJson, "userAuthYN");
            String bioCertRegRequiredYN = Util.getJsonStringData(responseJson, "bioCertRegRequiredYN");
            String meCertRequiredYN = Util.getJsonStringData(responseJson, "meCertRequiredYN");
            Util.getJsonStringData(responseJson, "psnEmailCertUseYN");

            property.setFidoSelectAuthenticator(selectedAAID);
            property.setUserAuthYN("true".equals(userAuthYN));
            property.setBioCertRegRequiredYN("true".equals(bioCertRegRequiredYN));
            property.setMeCertRequiredYN(TextUtils.isEmpty(meCertRequiredYN) || "true".equals(meCertRequiredYN));

            //푸시객체내 fido_auth_body 값추출
            String fido_auth_body = "";
            try {
                JSONObject push_fido_data = new JSONObject(property.getPushdata());
                fido_auth_body = Util.getJsonStringData(push_fido_data, "fido_auth_body");
            }catch (Exception e){}

            //푸시데이터가 넘어온 상태인지 확인
            if(!TextUtils.isEmpty(fido_auth_body)){
                property.setPushMsgReceived(false);
                property.setPushdata("");
                FidoManager.authenticationForPC(webViewEngine.activity, fido_auth_body);
            }else{
                //자동로그인 처음..
                if(TextUtils.isEmpty(selectedAAID)){
                    if(!property.isBioCertRegRequiredYN()){
                        callbackContext.success(FidoManager.getResponseJsonString("0", "ID/PW 로그인"));
                    }else{
                        FidoManager.checkRegisteredAuthenticators(webViewEngine.activity);
                    }
                }else{
                    property.setFidoSelectAuthenticator(selectedAAID);
                    FidoManager.authentication(webViewEngine.activity, selectedAAID);
                }
            }
        } catch (Exception e) {
            NaLog.log(e.toString());
            // Errors are reported through success with code "99".
            callbackContext.success(FidoManager.getResponseJsonString("99", e.toString()));
        }
    }

    //생체인증 요청
    private void authentication(JSONArray args, NACallbackContext callbackContext) {
        try {
            JSONObject responseJson = new JSONObject(args.getString(0));
            // Records the requested aaID as the selected authenticator before starting
            // authentication with it. A missing or malformed args[0] replies code "99" through
            // success.
            String aaID = Util.getJsonStringData(responseJson, "aaID");

            PropertyDataStore.NC().setFidoSelectAuthenticator(aaID);
            FidoManager.authentication(webViewEngine.activity, aaID);
        } catch (Exception e) {
            callbackContext.success(FidoManager.getResponseJsonString("99", e.toString()));
        }
    }

    //모든 생체 등록 정보 가져오기...
    private void getRegisteredAuthenticators() {
        // Sends no callback here and reads no arguments.
        NaLog.log("NAPluginFido requestGetAuthenticator()");
        FidoManager.getRegisteredAuthenticators(webViewEngine.activity);
    }
}
