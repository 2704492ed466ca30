/*
 * Serves MDM device-info requests from the web page: excute matches the action name and hands the
 * positional string arguments to one of four handlers, each answering once through the callback
 * context with success or an error message. The two plain getters first request the affiliate
 * list. In either listener callback they then run a one-time copy of provider device info into the
 * V2 store, guarded by the stored migration version, and look up device info, falling back to the
 * last value cached in NAProperties. getMDMInfo and getMDMInfoEx remember their domains in gDoamin
 * and mDoamin. saveMDMInfo reads these to save device info under every remembered domain, so a
 * save that follows a get covers more domains than one made alone. getMDMInfoWithCertNumber and
 * saveMDMInfo make no request and use the affiliate department list already held in DataStore.
 */
package com.cyvotec.framework.webkit.plugins;

import android.content.Context;
import android.text.TextUtils;

import com.cyvotec.framework.webkit.NACallbackContext;
import com.cyvotec.framework.webkit.NAWebViewEngine;
import com.cyvotec.framework.webkit.NAWebviewPlugin;
import com.cyvotec.gwwebmsgr.common.MDMInfoManager;
import com.cyvotec.gwwebmsgr.common.NAJsonParser;
import com.cyvotec.gwwebmsgr.common.NaLog;
import com.cyvotec.gwwebmsgr.datastore.AffiliatesDept;
import com.cyvotec.gwwebmsgr.datastore.ConstStore;
import com.cyvotec.gwwebmsgr.datastore.DataStore;
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore;
import com.cyvotec.gwwebmsgr.http.HttpCommandProc;
import com.cyvotec.gwwebmsgr.http.HttpConnectionListener;
import com.cyvotec.gwwebmsgr.http.ResponseInfo;
import com.cyvotec.oneui.datastore.NAProperties;

import java.util.ArrayList;

import org.json.JSONArray;

public class NAPluginMDM extends NAWebviewPlugin {
    public static final String NAME = "MDM";

    /**
     * While the stored migration version is below this value, a get copies provider device info
     * from MSGR_DB into MSGR_DB_V2 and then stores this value, so the copy runs once per stored
     * version; raising the constant makes the next get run it again.
     */
    public static final int MIGRATION_VERSION = 1; // MDMProvider 데이터 복원

    /**
     * When the company URL held in the property store equals the chat domain, the handlers use the
     * mobile domain for requests, lookups and saves instead of the gwdomain argument.
     */
    public static final String CHATDOMAIN_HICAR = "chat.company.example";
    public static final String GWDOMAIN_HICAR = "gw.company.example";
    public static final String MOBILEDOMAIN_HICAR = "mgw.company.example";

    public NAPluginMDM(NAWebViewEngine webViewEngine) {
        super(webViewEngine);
    }

    /**
     * Per-instance state shared between calls: both fields stay empty until a get handler runs on
     * this plugin object, and saveMDMInfo skips an empty field.
     */
    String gDoamin = "";
    String mDoamin = "";

    @Override
    public void excute(String service, String action, JSONArray data, NACallbackContext callbackContext) {
        // Action names are compared exactly and case-sensitively; a null action would throw here,
        // outside any try block, and any other name gets the "not found method" error.
        if (action.equals("getMDMInfo")) {
            getMDMInfo(webViewEngine.activity, data, callbackContext);
        } else if (action.equals("getMDMInfoEx")) {
            getMDMInfoEx(webViewEngine.activity, data, callbackContext);
        } else if (action.equals("getMDMInfoWithCertNumber")) {
            getMDMInfoWithCertNumber(webViewEngine.activity, data, callbackContext);
        } else if (action.equals("saveMDMInfo")) {
            saveMDMInfo(webViewEngine.activity, data, callbackContext);
        } else {
            callbackContext.error("not found method");
        }
    }

    /*
        Data format : [gwdomain,userid,deptid]
    */

    private void getMDMInfo(  Context context, JSONArray data
                            , NACallbackContext callbackContext) {

        // getString throws for a missing index, so an array shorter than three items ends in the
        // catch below with the generic "mdmInfo error!!" message.
        try {

            final String companyUrl = data.getString(0);    // GW 도메인
            final String userId = data.getString(1);       // 회사코드 + 사번(웹메신저아이디)
            final String deptId = data.getString(2);

            // User and department ids are stored before the request, so they persist even when no
            // device info is found.
            PropertyDataStore.NC().setUserIdEnc(userId);
            PropertyDataStore.NC().setDeptID(deptId);

            // gDoamin keeps the raw argument, not the swapped URL; for example, with the chat
            // domain stored and argument X, lookups use the mobile domain, and a later save writes
            // under both the mobile domain and X.
            gDoamin = companyUrl;

            String tempCompanyUrl = companyUrl;
            if (PropertyDataStore.NC().getCompanyURL().equals(CHATDOMAIN_HICAR)) {
                tempCompanyUrl = MOBILEDOMAIN_HICAR;
            }

            // The listener below can only capture effectively final locals, and tempCompanyUrl is
            // reassigned above, so this copy is what the callbacks use.
            final String finalCompanyUrl = tempCompanyUrl;

            HttpCommandProc.getInstance().reqAffiliateList(
                    userId,
                    tempCompanyUrl,
                    webViewEngine.activity,
                    new HttpConnectionListener() {
                        @Override
                        public void onHttpRequestSucess(ResponseInfo _ri, Object o) {
                            String empId = "";
                            // empId comes from the first department whose id equals deptId; with
                            // no match it stays "" and is still passed to the migration and the
                            // lookup.
                            ArrayList<AffiliatesDept> list = DataStore.getAffiliatesDeptList().getAffiliatesDeptList();
                            for (AffiliatesDept dept : list) {
                                if (dept.getDeptId().equals(deptId)) {
                                    empId = dept.getEmpId();
                                    break;
                                }
                            }

                            // The old record is keyed by URL, user id and department id, while the
                            // new one is keyed by URL and empId. The version is stored even when
                            // nothing was found, so a miss is never retried.
                            if (PropertyDataStore.NC().getMIGRATIONVERSION() < MIGRATION_VERSION) {
                                String providerDeviceInfo = MDMInfoManager.getInstance().findProviderDeviceInfo(ConstStore.MDM.URI.MSGR_DB, finalCompanyUrl, userId, deptId);
                                if (providerDeviceInfo != null && !providerDeviceInfo.equals("")) {
                                    MDMInfoManager.getInstance().setProviderDeviceInfoV2(ConstStore.MDM.URI.MSGR_DB_V2, finalCompanyUrl, empId, providerDeviceInfo);
                                }
                                PropertyDataStore.NC().setMIGRATIONVERSION(MIGRATION_VERSION);
                            }

                            // Certificate number and mobile domain are passed as null. A non-empty
                            // result replaces the cached value, while an empty one falls back to
                            // it, so the cache always holds the last non-empty result.
                            String deviceInfo = MDMInfoManager.getInstance().getMDMInfo(context, finalCompanyUrl, empId, null, null);
                            if (TextUtils.isEmpty(deviceInfo)) {
                                deviceInfo = NAProperties.getMdmDeviceInfo();
                            } else {
                                NAProperties.setMdmDeviceInfo(deviceInfo);
                            }

                            // The call fails only when both the fresh lookup and the cached value
                            // are empty.
                            if (!TextUtils.isEmpty(deviceInfo)) {
                                callbackContext.success(deviceInfo);
                            } else {
                                callbackContext.error("mdmInfo not exist");
                            }
                        }

                        // Without a fresh list, empId is taken from the affiliate-list JSON kept
                        // in the property store. If that JSON is null or empty, the call fails at
                        // once, skipping the migration and the cached-value fallback that the
                        // success path would still try.
                        @Override
                        public void onHttpRequestError(ResponseInfo _ri) {
                            String empId = "";
                            String affiliatelistJson = PropertyDataStore.NC().getAffiliatelistJson();
                            if (null != affiliatelistJson && !affiliatelistJson.equals("")) {
                                ArrayList<AffiliatesDept> list = NAJsonParser.parserAffiliatesDeptList(affiliatelistJson);
                                // A null parse result leaves empId "" and the lookup still runs,
                                // matching the no-match case of the success path.
                                if (list != null) {
                                    for (AffiliatesDept dept : list) {
                                        if (dept.getDeptId().equals(deptId)) {
                                            empId = dept.getEmpId();
                                            break;
                                        }
                                    }
                                }
                            } else {
                                callbackContext.error("mdmInfo not exist");
                                return;
                            }

                            // Same one-time copy as the success path, here keyed by the empId
                            // recovered from the stored JSON.
                            if (PropertyDataStore.NC().getMIGRATIONVERSION() < MIGRATION_VERSION) {
                                String providerDeviceInfo = MDMInfoManager.getInstance().findProviderDeviceInfo(ConstStore.MDM.URI.MSGR_DB, finalCompanyUrl, userId, deptId);
                                if (providerDeviceInfo != null && !providerDeviceInfo.equals("")) {
                                    MDMInfoManager.getInstance().setProviderDeviceInfoV2(ConstStore.MDM.URI.MSGR_DB_V2, finalCompanyUrl, empId, providerDeviceInfo);
                                }
                                PropertyDataStore.NC().setMIGRATIONVERSION(MIGRATION_VERSION);
                            }

                            String deviceInfo = MDMInfoManager.getInstance().getMDMInfo(context, finalCompanyUrl, empId, null, null);
                            if (TextUtils.isEmpty(deviceInfo)) {
                                deviceInfo = NAProperties.getMdmDeviceInfo();
                            } else {
                                NAProperties.setMdmDeviceInfo(deviceInfo);
                            }

                            if (!TextUtils.isEmpty(deviceInfo)) {
                                callbackContext.success(deviceInfo);
                            } else {
                                callbackContext.error("mdmInfo not exist");
                            }
                        }
                    });

        } catch (Exception e) {
            callbackContext.error("mdmInfo error!!");
            NaLog.log(e.toString());
        }
    }

    /*
        Data format : [gwdomain,mobiledomain,userid,deptid,empid]
    */

    private void getMDMInfoEx(  Context context, JSONArray data
                              , NACallbackContext callbackContext) {
        // The caller supplies empId at index 4, so no department search is needed; all five items
        // must be present or the catch reports an error.
        try {
            final String companyUrl = data.getString(0);    // GW 도메인
            final String mobileDomain = data.getString(1);  // 모바일 도메인(PUSH 도메인)
            final String userId = data.getString(2);       // 회사코드 + 사번(웹메신저아이디)
            final String deptId = data.getString(3);
            final String empId = data.getString(4);

            PropertyDataStore.NC().setUserIdEnc(userId);
            PropertyDataStore.NC().setDeptID(deptId);
            // The property store receives empId here as well; getMDMInfo does not store it.
            PropertyDataStore.NC().setEmpId(empId);

            gDoamin = companyUrl;
            // Both domains are remembered so saveMDMInfo can also save under them; this handler
            // does not apply the chat-to-mobile domain swap.
            mDoamin = mobileDomain;

            // The affiliate request goes to the mobile domain, not to the gwdomain argument.
            HttpCommandProc.getInstance().reqAffiliateList(
                    userId,
                    mobileDomain,
                    webViewEngine.activity,
                    new HttpConnectionListener() {
                        @Override
                        public void onHttpRequestSucess(ResponseInfo _ri, Object o) {


                            // The old store is checked under both domains with the same user and
                            // department ids, and each hit is written to V2 under the caller's
                            // empId. The version is then stored even if both lookups missed.
                            if (PropertyDataStore.NC().getMIGRATIONVERSION() < MIGRATION_VERSION) {
                                String providerDeviceInfo = MDMInfoManager.getInstance().findProviderDeviceInfo(ConstStore.MDM.URI.MSGR_DB, companyUrl, userId, deptId);
                                String providerDeviceInfo2 = MDMInfoManager.getInstance().findProviderDeviceInfo(ConstStore.MDM.URI.MSGR_DB, mobileDomain, userId, deptId);
                                if (providerDeviceInfo != null && !providerDeviceInfo.equals("")) {
                                    MDMInfoManager.getInstance().setProviderDeviceInfoV2(ConstStore.MDM.URI.MSGR_DB_V2, companyUrl, empId, providerDeviceInfo);
                                }

                                if (providerDeviceInfo2 != null && !providerDeviceInfo2.equals("")) {
                                    MDMInfoManager.getInstance().setProviderDeviceInfoV2(ConstStore.MDM.URI.MSGR_DB_V2, mobileDomain, empId, providerDeviceInfo2);
                                }

                                PropertyDataStore.NC().setMIGRATIONVERSION(MIGRATION_VERSION);
                            }

                            // The lookup is keyed by the gwdomain and the given empId, with the
                            // mobile domain passed as the last argument.
                            String deviceInfo = MDMInfoManager.getInstance().getMDMInfo(context, companyUrl, empId, null, mobileDomain);
                            if (TextUtils.isEmpty(deviceInfo)) {
                                deviceInfo = NAProperties.getMdmDeviceInfo();
                            } else {
                                NAProperties.setMdmDeviceInfo(deviceInfo);
                            }

                            if (!TextUtils.isEmpty(deviceInfo)) {
                                callbackContext.success(deviceInfo);
                            } else {
                                callbackContext.error("mdmInfo not exist");
                            }
                        }

                        @Override
                        public void onHttpRequestError(ResponseInfo _ri) {
                            // empId came with the call, so without the affiliate list the answer is the same
                            onHttpRequestSucess(_ri, null);
                        }
                    });

        } catch (Exception e) {
            callbackContext.error("mdmInfo error!!");
            NaLog.log(e.toString());
        }
    }

    /*
        Data format : [gwdomain,userid,deptid,certnumber]
    */

    private void getMDMInfoWithCertNumber(  Context context, JSONArray data
                                          , NACallbackContext callbackContext) {

        NaLog.log("getMDMInfoWithCertNumber() params = " + data);

        try {
            final String companyUrl = data.getString(0);    // GW 도메인
            final String userId = data.getString(1);        // 회사코드 + 사번(웹메신저아이디)
            final String deptId = data.getString(2);
            final String certNumber = data.getString(3);

            // Same swap as getMDMInfo, but gDoamin is left unchanged here.
            String tempCompanyUrl = companyUrl;
            if (PropertyDataStore.NC().getCompanyURL().equals(CHATDOMAIN_HICAR)) {
                tempCompanyUrl = MOBILEDOMAIN_HICAR;
            }

            // The department search uses whatever list DataStore holds right now, since no request
            // is made; if nothing matches, empId stays "".
            String empId = "";
            ArrayList<AffiliatesDept> list = DataStore.getAffiliatesDeptList().getAffiliatesDeptList();
            NaLog.log("list = " + list);
            for (AffiliatesDept dept : list) {
                if (dept.getDeptId().equals(deptId)) {
                    empId = dept.getEmpId();
                    break;
                }
            }

            // Unlike the other getters, the certificate number is passed, no migration runs, and
            // an empty result is an error with no cached fallback. A non-empty result still
            // refreshes the cache.
            String deviceInfo = MDMInfoManager.getInstance().getMDMInfo(context, tempCompanyUrl, empId, certNumber, null);
            NaLog.log("deviceInfo = " + deviceInfo);
            if (!TextUtils.isEmpty(deviceInfo)) {
                NAProperties.setMdmDeviceInfo(deviceInfo);
                callbackContext.success(deviceInfo);
            } else {
                callbackContext.error("mdmInfo not exist");
            }
        } catch (Exception e) {
            callbackContext.error("mdmInfo error!!");
            NaLog.log(e.toString());
        }
    }

    /*
        Data format : [gwdomain,userid,deptid]
    */

    private void saveMDMInfo(  Context context, JSONArray data
                             , NACallbackContext callbackContext) {
        try {
            final String companyUrl = data.getString(0);    // GW 도메인
            final String userId = data.getString(1);        // 회사코드 + 사번(웹메신저아이디)
            final String deptId = data.getString(2);

            // Same swap as the getters, applied to the stored company URL, not to the argument.
            String tempCompanyUrl = companyUrl;
            if (PropertyDataStore.NC().getCompanyURL().equals(CHATDOMAIN_HICAR)) {
                tempCompanyUrl = MOBILEDOMAIN_HICAR;
            }

            String empId = "";
            ArrayList<AffiliatesDept> list = DataStore.getAffiliatesDeptList().getAffiliatesDeptList();
            for (AffiliatesDept dept : list) {
                if (dept.getDeptId().equals(deptId)) {
                    empId = dept.getEmpId();
                    break;
                }
            }

            // The first save always targets the swapped URL. The remembered domains are saved only
            // when non-empty and different from it; for example, URL A, gDoamin A and mDoamin B
            // give two saves, under A and B.
            MDMInfoManager.getInstance().mdmSaveDeviceInfo(context, tempCompanyUrl, empId);
            if (!TextUtils.isEmpty(gDoamin) && !gDoamin.equals(tempCompanyUrl)) {
                MDMInfoManager.getInstance().mdmSaveDeviceInfo(context, gDoamin, empId);
            }

            if (!TextUtils.isEmpty(mDoamin) && !mDoamin.equals(tempCompanyUrl)) {
                MDMInfoManager.getInstance().mdmSaveDeviceInfo(context, mDoamin, empId);
            }
            // Runs only after every save has returned; if any save throws, it is skipped and the
            // caller gets the error instead.
            MDMInfoManager.getInstance().cleanMDMData();

            // Success carries no payload; the caller only learns that all saves and the cleanup
            // completed without an exception.
            callbackContext.success();

        } catch (Exception e) {
            callbackContext.error("mdmInfo error!!");
            NaLog.log(e.toString());
        }
    }

}
