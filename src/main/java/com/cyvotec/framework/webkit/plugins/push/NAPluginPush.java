/*
 * Bridges push-notification calls from the web view to native push handling, dispatching on the
 * method name passed to excute. Registration first compares the current push domain and employee
 * ID with the values saved at the last registration. If they differ, it unregisters the previous
 * user, then saves the current values and registers through either the legacy MPushUtil path or
 * the FCM-based HttpPushAPIConnManager path, chosen by whether the server push version parses to
 * 702 or more. Afterwards it either opens the push settings screen, when PushProcessActivity left
 * the move-to-settings flag set, or schedules the holiday request and setting timer.
 * getPushDataInfo hands the web side, once, the payload PushProcessActivity stored.
 */
package com.cyvotec.framework.webkit.plugins.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.cyvotec.framework.webkit.NACallbackContext;
import com.cyvotec.framework.webkit.NAWebViewEngine;
import com.cyvotec.framework.webkit.NAWebviewPlugin;
import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.common.CommonFun;
import com.cyvotec.gwwebmsgr.common.NaLog;
import com.cyvotec.gwwebmsgr.common.NotificationServiceManager;
import com.cyvotec.gwwebmsgr.common.NumberUtil;
import com.cyvotec.gwwebmsgr.datastore.DataStore;
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore;
import com.cyvotec.gwwebmsgr.http.HttpConnectionListener;
import com.cyvotec.gwwebmsgr.http.HttpPushAPIConnManager;
import com.cyvotec.gwwebmsgr.http.ResponseInfo;
import com.cyvotec.gwwebmsgr.ui.UIConfigPush;
import com.cyvotec.gwwebmsgr.ui.UIConfigPush702;
import com.cyvotec.oneui.datastore.NAProperties;
import com.cyvotec.oneui.push.NAPushManager;

import java.net.URL;

import kr.co.cyvotec.util.DisplayUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class NAPluginPush extends NAWebviewPlugin
{
    public static final String NAME = "Push";
    static final String Tag = NAPluginPush.class.getSimpleName();

    public NAPluginPush(NAWebViewEngine webViewEngine) {
        super(webViewEngine);
    }

    /**
     * Routes a web-side call by its method string; the action argument is not read. Each branch
     * ends in a success or error callback, here or in the helper it calls, and an unknown method
     * answers with the error "not found method".
     */
    @Override
    public void excute(String action, String method, JSONArray args, final NACallbackContext callbackContext)
    {
        String curPushDomain = "";
        PropertyDataStore dataStore = PropertyDataStore.NC();

        if ("register".equals(method)) {
            NaLog.log("푸시 등록 요청...");

            try {
                // 1. 현재 푸시 도메인 getter
                int index = 0;
                // args[0] is expected to be the full push URL; a missing argument or malformed URL
                // is only logged and leaves curPushDomain empty.
                String pushURL = args.getString(index);
                URL url = new URL(pushURL);
                String path = url.getFile();

                // Removing the URL's file part (path plus query) leaves scheme, host and any port;
                // with a file part of "/push/reg?x=1", only the text before it remains.
                curPushDomain = pushURL.replace(path, "");
            } catch (Exception e) {
                NaLog.log(e.toString());
            }

            NaLog.log("pushUrl = " + curPushDomain);

            // For servers at 702 or above, the domain parsed from args is replaced below by
            // HttpPushAPIConnManager.getPushUrl(), so the URL argument only sets the domain for
            // older servers.
            String curLoginEmpId;

            // Native login keeps the employee ID in NAProperties; otherwise it comes from
            // PropertyDataStore.
            if (dataStore.getNativeLoginYN()) {
                curLoginEmpId = NAProperties.getEmpId();
            } else {
                curLoginEmpId = dataStore.getEmpId();
            }

            // 2. 이전 서버푸시 버전 getter
            String prevPushVersion = NAProperties.getPrevPushVersion();

            // 3. 이전 푸시 도메인 getter
            String prevLoginDomain = NAProperties.getPrevLoginDomain();

            // 4. 이전 로그인 사용자ID getter
            String prevLoginEmpId = NAProperties.getPrevLoginEmpId();

            // 5. 신규 서버푸시 버전 getter
            String pushVersion = NAProperties.getPushServerVersion();

            // 서버 버전이 702 이상이면
            if (NumberUtil.parseInt(pushVersion) >= 702) {
                // 푸시도메인정보 setter
                curPushDomain = HttpPushAPIConnManager.getPushUrl();
            }

            NaLog.log("\n");
            NaLog.log("prevPushDomain = " + prevLoginDomain);
            NaLog.log("prevEmpId = " + prevLoginEmpId);
            NaLog.log("prevPushVersion = " + prevPushVersion);
            NaLog.log("curPushVersion = " + pushVersion);
            NaLog.log("curLoginEmpId = " + curLoginEmpId);
            NaLog.log("curPushDomain = " + curPushDomain);

            // The previous user is unregistered only when both a previous domain and ID were saved
            // and at least one differs now: same domain with the ID changed from A to B
            // unregisters A, while a first registration with nothing saved unregisters nobody.
            if (!TextUtils.isEmpty(prevLoginDomain) && !TextUtils.isEmpty(prevLoginEmpId)
                    && (!curPushDomain.equals(prevLoginDomain) || !curLoginEmpId.equals(prevLoginEmpId))) {
                NaLog.log("\n이전 사용자 푸시 해제~~~~~~\n");

                // 이전 푸시버전에 따라 이전 로그인 사용자 푸시 해제
                if (NumberUtil.parseInt(prevPushVersion) >= 702) {
                    // 각 회사별 통합 푸시 해제
                    NAPushManager.unRegisterForCompany(prevLoginDomain, prevLoginEmpId);
                } else {
                    // This branch follows the version saved with the previous user, not the
                    // current one, so the old registration is removed the same way it was made.
                    MPushUtil.getInstance(webViewEngine.activity).unregisterPreviousUser(prevLoginDomain, prevLoginEmpId);
                }
            }

            // 푸시 도메인 정보 setter
            NAProperties.setPrevLoginDomain(curPushDomain);
            // 로그인 사용자 ID setter
            NAProperties.setPrevLoginEmpId(curLoginEmpId);
            // 서버 푸시 버전 setter
            NAProperties.setPrevPushVersion(pushVersion);

            // The current domain, ID and version were saved just above, after the comparison, so
            // the next register call compares against this login.
            if (NumberUtil.parseInt(pushVersion) >= 702) {
                register702(args, callbackContext);
            } else {
                register(args, callbackContext);
            }

        } else if ("unRegister".equals(method)) {
            NaLog.log("푸시 해지 요청...");
            String pushVersion = NAProperties.getPushServerVersion();

            // Unregistering follows the current server version, not the saved previous one.
            if (NumberUtil.parseInt(pushVersion) >= 702) {
                unRegister702(args, callbackContext);
            } else {
                unRegister(args, callbackContext);
            }
        } else if ("localNotofication".equals(method)) {
            callbackContext.success();
        } else if ("setBadgeCount".equals(method)) {
            setBadgeCount(args, callbackContext);
        } else if ("getPushDataInfo".equals(method)) {
            getPushDataInfo(callbackContext);
        } else {
            callbackContext.error("not found method");
        }
    }

    /**
     * Legacy registration: args[0] is the push URL, args[1] the value also passed as empId in
     * unRegister, args[2] the device token or app key. Success is sent in finally, so the web side
     * gets success even when an argument is missing.
     */
    private void register(JSONArray args, final NACallbackContext callbackContext) {
        NaLog.log("register");
        PropertyDataStore dataStore = PropertyDataStore.NC();

        try {
            final String param1 = args.getString(0);
            final String param2 = args.getString(1);
            final String param3 = args.getString(2);    // deviceToken or AppKey

            // Saved before branching because the else branch reads it back to build the unregister
            // address.
            dataStore.setPushURL(param1);

            if (dataStore.getIsC2DMPushEnable()) {
                MPushUtil.getInstance(webViewEngine.activity).registerPush(param1, param2, param3);
            } else {
                // The unregister endpoint is the stored push URL without its path, followed by
                // DataStore.URL.C2DMUnRegist.
                String url = CommonFun.getURLWithoutPath(dataStore.getPushURL());

                // remove newly registered push data.
                String apiURL = url + DataStore.URL.C2DMUnRegist;
                MPushUtil.getInstance(webViewEngine.activity).unregisterPush(apiURL, param2);
            }
        } catch (JSONException e) {
            NaLog.log(e.toString());
        } finally {
            callbackContext.success();
        }

        // 푸시세팅 화면으로 이동 해야 하는 상태인지를 체크
        final Activity activity = webViewEngine.activity;

        // PushProcessActivity sets this flag when a do-not-disturb push was tapped but settings
        // could not open at once; it is cleared before navigating so the screen opens only once.
        if (dataStore.getMovePushSettingUi()) {
            activity.runOnUiThread(() -> {
                dataStore.setMovePushSettingUi(false);

                // 푸시 설정 화면으로 이동
                new Handler().postDelayed(() -> {
                    // Runs 1500 ms after posting; the Handler was created inside runOnUiThread, so
                    // it posts to the main thread. A version of 702 or more picks UIConfigPush702.
                    Intent intent;
                    int pushVersion = NumberUtil.parseInt(PropertyDataStore.NC().getPushServerVersion());
                    if (pushVersion >= 702) {
                        intent = new Intent(activity, UIConfigPush702.class);
                    } else {
                        intent = new Intent(activity, UIConfigPush.class);
                    }
                    // SINGLE_TOP with CLEAR_TOP reuses an existing settings activity in the task
                    // and drops those above it instead of stacking another copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }, 1500);
            });
        } else {
            // Without the flag, the holiday request runs after 1000 ms on the main looper, given a
            // Runnable that calls setSettingTimer with the application context.
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> NotificationServiceManager.requestHoliday(
                            () -> NotificationServiceManager.setSettingTimer(webViewEngine.activity.getApplicationContext())),   //Runnable
                    1000); // delay milli-seconds
        }
    }

    /**
     * FCM registration for servers at 702 or above. The token arrives asynchronously, but success
     * is sent right away, so the web side learns nothing of the token or server results; args is
     * not read.
     */
    private void register702(JSONArray args, final NACallbackContext callbackContext) {
        NaLog.log("register702");

        PropertyDataStore dataStore = PropertyDataStore.NC();

        // FCM 토큰 요청
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(instanceIdResult -> {
            String sToken = instanceIdResult.getToken();

            // An empty token skips both server calls, with no retry here.
            if (!TextUtils.isEmpty(sToken)) {
                HttpPushAPIConnManager connManager = new HttpPushAPIConnManager();

                // Both listener paths call registerPush, so push-server registration happens
                // whether the setting-info request succeeds or fails, but only after it finishes.
                connManager.setCommnadListener(new HttpConnectionListener() {

                    @Override
                    public void onHttpRequestSucess(ResponseInfo responseInfo, Object object) {
                        // 설정 서버 호출 성공 후, 푸시서버에 등록
                        HttpPushAPIConnManager.registerPush();
                    }

                    @Override
                    public void onHttpRequestError(ResponseInfo responseInfo) {
                        // 설정서버 호출 실패 후에도 푸시서버에 등록
                        HttpPushAPIConnManager.registerPush();
                    }
                });

                // Carries the employee ID, chosen as in excute, and the new token.
                connManager.requestPushSettingInfo(HttpPushAPIConnManager.getPushUrl() +
                        "/ekp/service/openapi/IF_MPUSH_getPushSettingInfo?",
                        dataStore.getNativeLoginYN() ? NAProperties.getEmpId() : dataStore.getEmpId(),
                        sToken);
            }
        });

        callbackContext.success();

        Activity activity = webViewEngine.activity;
        if (dataStore.getMovePushSettingUi()) {
            activity.runOnUiThread(() -> {
                dataStore.setMovePushSettingUi(false);

                // 푸시 설정 화면으로 이동
                new Handler().postDelayed(() -> {
                    Intent intent;
                    int pushVersion = NumberUtil.parseInt(PropertyDataStore.NC().getPushServerVersion());
                    if (pushVersion >= 702) {
                        intent = new Intent(activity, UIConfigPush702.class);
                    } else {
                        intent = new Intent(activity, UIConfigPush.class);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }, 1500);
            });
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> NotificationServiceManager.requestHoliday(
                            () -> NotificationServiceManager.setSettingTimer(webViewEngine.activity.getApplicationContext())),   //Runnable
                    1000); // delay milli-seconds
        }
    }

    /**
     * Legacy unregister: args[0] is the API URL, args[1] the employee ID; as in register, success
     * is sent even if reading them fails.
     */
    private void unRegister(JSONArray args, final NACallbackContext callbackContext) {
        NaLog.log("unRegister()");

        try {
            final String param1 = args.getString(0);    // api url
            final String param2 = args.getString(1);    // empId

            MPushUtil.getInstance(webViewEngine.activity).unregisterPush(param1, param2);
        } catch (JSONException e) {
            NaLog.log(e.toString());
        } finally {
            callbackContext.success();
        }
    }

    private void unRegister702(JSONArray args, final NACallbackContext callbackContext) {
        NaLog.log("unRegister702()");

        // The arguments are ignored; unregisterPush receives null.
        HttpPushAPIConnManager.unregisterPush(null);
        callbackContext.success();
    }

    /**
     * args[0] is the badge count. Before Android O it goes to DisplayUtil with this activity's
     * package and class names; from O on, to MPushUtil.setBadge. A missing or non-integer count
     * returns an error.
     */
    private void setBadgeCount(JSONArray args, final NACallbackContext callbackContext) {
        try {
            final int count = args.getInt(0);
            String packageName = webViewEngine.activity.getComponentName().getPackageName();
            String clssName = webViewEngine.activity.getComponentName().getClassName();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                DisplayUtil.setBadgeCount(webViewEngine.activity, count, packageName, clssName);
            } else {
                MPushUtil.getInstance(webViewEngine.activity).setBadge(count);
            }

            callbackContext.success();
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error();
        }
    }

    /**
     * Hands over the payload stored when a push was tapped, then clears the flag and data, so a
     * second call returns error until another push arrives.
     */
    private void getPushDataInfo(NACallbackContext callContext) {
        PropertyDataStore dataStore = PropertyDataStore.NC();

        if (dataStore.getPushMsgReceived()) {
            callContext.success(dataStore.getPushdata());
        } else {
            callContext.error();
        }

        dataStore.setPushMsgReceived(false);
        dataStore.setPushdata("");
    }
}
