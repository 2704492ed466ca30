/*
 * Runs biometric (FIDO) registration and authentication for a web plugin through NAAppPassManager,
 * and reports outcomes as JSON strings to the callback held in NAPluginFido.callbackContext. Each
 * entry point builds an AuthenticatorInfo from the logged-in user's identifiers and calls the
 * manager asynchronously. Results arrive in anonymous callbacks that may chain into further steps,
 * such as registration followed by authentication, or an authenticator lookup followed by PC
 * authentication. Static fields carry state across these chains: the last lookup result, the
 * pending PC payload and a flag. successCallback and errorCallback clear the stored callback, so
 * only the first result sent per plugin request reaches the caller.
 */
package com.cyvotec.framework.webkit.plugins.fido;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyvotec.framework.webkit.NACallbackContext;
import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.gwwebmsgr.common.NaLog;
import com.cyvotec.gwwebmsgr.datastore.AffiliatesDept;
import com.cyvotec.gwwebmsgr.datastore.DataStore;
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore;
import com.cyvotec.naonpasslib.fido.AuthenticatorInfo;
import com.cyvotec.naonpasslib.fido.NAAppPassManager;
import com.cyvotec.naonpasslib.fido.common.DeviceUtil;
import com.cyvotec.naonpasslib.fido.gson.response.RespAuthenticator;
import com.cyvotec.naonpasslib.fido.http.ResponseInfo;
import com.cyvotec.naonpasslib.fido.ui.NAPassDialog;
import com.cyvotec.oneui.datastore.NAProperties;
import com.cyvotec.oneui.datastore.ConstDefine;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.co.cyvotec.util.Util;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so the class acts as one process-wide coordinator, and overlapping flows
 * read and overwrite the same fields.
 */
public class FidoManager {

    /**
     * Replaced wholesale by each successful authenticator lookup rather than merged; in this class
     * it is read only inside the same callback that assigned it.
     */
    static List<RespAuthenticator> authenticators = new ArrayList<>();
    /**
     * Holds the aaID of each entry in authenticators in the same order, so index i here pairs with
     * index i there; the title loop in getRegisteredAuthenticators relies on that pairing.
     */
    static ArrayList<String> allowedAaId = new ArrayList<>();
    /**
     * Raw JSON of the pending PC request. authenticationForPC saves it so that requestRegisterPC,
     * reached later through the email and registration steps, can pass it on; the PC cancel paths
     * set it to null.
     */
    public static String fidoData = "";
    /**
     * In this class it is only ever set to false, on the PC cancel paths.
     */
    public static boolean isFAU = false;

    /**
     * Registers a new authenticator for the current user and, on success, immediately
     * authenticates with it, so the caller gets a token in one flow. Code 1 with authInfo means
     * success. If either step fails while biometric registration is mandatory, code 5 is sent;
     * otherwise cancelAlert lets the user choose between codes 2 and 3.
     */
    public static void requestRegisterAndAuth(Activity activity) {

        final  NAAppPassManager naAppPassManager = NAAppPassManager.Companion.getInstance(activity);

        //사용자 정보
        PropertyDataStore pds = PropertyDataStore.NC();

        // For a native login the identifiers come from NAProperties; otherwise they come from
        // PropertyDataStore, using its getUserIdEnc value for the user ID. Every entry point below
        // repeats this same selection.
        boolean isNative = pds.getNativeLoginYN();

        String userID = isNative ? NAProperties.getUserId() : pds.getUserIdEnc();
        String deptID = isNative ? NAProperties.getDeptId() : pds.getDeptID();
        String empID  = isNative ? NAProperties.getEmpId() : pds.getEmpId();

        // APP-mode build with an empty last argument; requestAuthentication is the one place that
        // passes the stored selected aaID there instead.
        final AuthenticatorInfo authenticatorInfo =
                new AuthenticatorInfo("APP"
                        ,userID
                        ,deptID
                        ,empID
                        ,pds.getLoginSelectLangCode()
                        ,DeviceUtil.getDeviceId(activity.getApplicationContext())
                        ,"");
        // The facet ID is created from the activity here; requestRegisterPC uses the application
        // context, and the lookup-only methods skip this call.
        authenticatorInfo.createFacetID(activity);
        authenticatorInfo.setLoginInfo(NAProperties.toFidoLoginInfo());

        naAppPassManager.register(activity, authenticatorInfo, new NAAppPassManager.NAAppPassResult() {
            @Override
            public void success(@NotNull String functionName, @NotNull ResponseInfo response) {

                ArrayList<String> tmpAaId = new ArrayList<>();
                tmpAaId.add(authenticatorInfo.getAaID());

                // Limits the authentication that follows to the aaID just registered, so the user
                // verifies with the same authenticator they enrolled.
                authenticatorInfo.setAllowedAuthenticators(tmpAaId);

                List<RespAuthenticator> tmpAuthenticators = new ArrayList<>();
                tmpAuthenticators.add(new RespAuthenticator(authenticatorInfo.getKeyID(), authenticatorInfo.getAaID()));

                naAppPassManager.authentication(activity, authenticatorInfo, new NAAppPassManager.NAAppPassResult() {
                    @Override
                    public void success(@NotNull String functionName, @NotNull ResponseInfo response) {
                        //인증성공

                        PropertyDataStore.NC().setFidoSelectInit(1);
                        // Marks setup as done (init state 1) and remembers the chosen aaID.
                        // requestAuthentication later feeds this aaID into AuthenticatorInfo, and
                        // getRegisteredAuthenticators returns an empty list while the init state
                        // is -1.
                        PropertyDataStore.NC().setFidoSelectAuthenticator(naAppPassManager.authenticatorInfo.getAaID());

                        // The key ID is sent as a SHA-256 hex digest, not in raw form, under the
                        // authInfo field keyID; it is read from the manager's own
                        // authenticatorInfo, not from the local one.
                        String hashID = getSHA256( naAppPassManager.authenticatorInfo.getKeyID() );
                        successCallback( getResponseJsonStringWithAuthInfo("1"
                                ,"생체등록 등록 성공(본인인증>생체등록>생체인증 성공으로 authInfo 정보로 재로그인 요청", response.token, hashID, naAppPassManager.authenticatorInfo.getAaID()));
                    }

                    @Override
                    public void fail(@NotNull String functionName, @NotNull ResponseInfo response) {

                        // Authentication right after a fresh registration failed, so the locally
                        // stored registration data for this user and employee is removed, limited
                        // to the single aaID just registered.
                        NaLog.log("등록된 인증 정보를 삭제합니다.");
                        NaLog.log(authenticatorInfo.getUserID() + ", " + authenticatorInfo.getEmpId() + ", " + authenticatorInfo.getAaID());
                        //해당 등록된 DATA를 삭제한다.
                        naAppPassManager.deleteLocalData(authenticatorInfo.getUserID(), authenticatorInfo.getEmpId(), new ArrayList<>(Collections.singleton(authenticatorInfo.getAaID())));

                        // When registration is mandatory, code 5 keeps the caller on the login
                        // screen; otherwise cancelAlert shows its choice and sends code 2 or code
                        // 3.
                        if(pds.isBioCertRegRequiredYN()) {

                            successCallback( getResponseJsonString("5","생체인증 필수 등록 상테애서 취소 (로그인 화면 유지)") );

                        } else {

                            //생체등록 취소시 경고창
                            cancelAlert(activity);
                        }
                    }
                });

            }

            @Override
            public void fail(@NotNull String functionName, @NotNull ResponseInfo response) {

                // A failed registration takes the same branch as a failed follow-up
                // authentication, but there is nothing local to delete.
                if(pds.isBioCertRegRequiredYN()) {

                    successCallback( getResponseJsonString("5","생체인증 필수 등록 상테애서 취소 (로그인 화면 유지)") );

                } else {

                    //생체등록 취소시 경고창
                    cancelAlert(activity);
                }
            }

        });
    }


    /**
     * PC variant of registration. It registers an authenticator, then resumes the pending PC
     * authentication through requestAuthPC, using the static fidoData saved by
     * authenticationForPC, so that method must have run earlier in the same flow. A failure sends
     * code 3 with the manager's message.
     */
    public static void requestRegisterPC(Activity activity) {

        final  NAAppPassManager naAppPassManager = NAAppPassManager.Companion.getInstance(activity);

        // 사용자 정보
        PropertyDataStore pds = PropertyDataStore.NC();

        boolean isNative = pds.getNativeLoginYN();

        String userID = isNative ? NAProperties.getUserId() : pds.getUserIdEnc();
        String deptID = isNative ? NAProperties.getDeptId() : pds.getDeptID();
        String empID  = isNative ? NAProperties.getEmpId() : pds.getEmpId();

        final AuthenticatorInfo authenticatorInfo = new AuthenticatorInfo( "APP"
                , userID
                , deptID
                , empID
                , pds.getLoginSelectLangCode()
                , DeviceUtil.getDeviceId(activity.getApplicationContext())
                , "");

        authenticatorInfo.createFacetID(activity.getApplicationContext());
        authenticatorInfo.setLoginInfo(NAProperties.toFidoLoginInfo());

        naAppPassManager.register(activity, authenticatorInfo, new NAAppPassManager.NAAppPassResult() {
            @Override
            public void success(@NotNull String functionName, @NotNull ResponseInfo response) {

                //등록성공
                List<String> aaIds = new ArrayList<String>();
                aaIds.add(authenticatorInfo.getAaID());

                // The raw cast holds because aaIds is created as an ArrayList; it contains only
                // the aaID just registered.
                FidoManager.requestAuthPC(activity, fidoData, (ArrayList)aaIds);
            }

            @Override
            public void fail(@NotNull String functionName, @NotNull ResponseInfo response) {

                //등록실패
                successCallback( getResponseJsonString("3",response.resultMsg) ); //PC등록취소

            }
        });
    }

    /**
     * Checks whether any authenticator is registered. If none is, the user is asked to register:
     * Yes goes on to checkEmailAuth and No sends code 5. If at least one exists, code 0 is sent
     * and no registration is attempted. A failed lookup also sends code 5.
     */
    public static void requestRequiredRegister(Activity activity) {

        final  NAAppPassManager naAppPassManager = NAAppPassManager.Companion.getInstance(activity);

        //사용자 정보
        PropertyDataStore pds = PropertyDataStore.NC();
        boolean isNative = pds.getNativeLoginYN();

        String userID = isNative ? NAProperties.getUserId() : pds.getUserIdEnc();
        String deptID = isNative ? NAProperties.getDeptId() : pds.getDeptID();
        String empID  = isNative ? NAProperties.getEmpId() : pds.getEmpId();

            final AuthenticatorInfo authenticatorInfo =
                new AuthenticatorInfo("APP"
                        ,userID
                        ,deptID
                        ,empID
                        ,pds.getLoginSelectLangCode()
                        ,DeviceUtil.getDeviceId(activity.getApplicationContext())
                        ,"");
        authenticatorInfo.setLoginInfo(NAProperties.toFidoLoginInfo());

        naAppPassManager.getRegisteredAuthenticators(authenticatorInfo, new NAAppPassManager.NAAppPassAuthenticatorResult() {
            @Override
            public void success(@NotNull String functionName, @NotNull List<? extends RespAuthenticator> response, @NotNull List<String> allowedAaId) {
                //인증장치 등록여부 조회 성공

                authenticators = (List<RespAuthenticator>) response;

                ArrayList<String> tmps = new ArrayList<>();
                for(int i=0; i<authenticators.size(); i++) {
                    tmps.add(authenticators.get(i).aaID);
                }
                FidoManager.allowedAaId = tmps;

                // A lookup that returns no entries is treated as "nothing registered" and leads to
                // the registration prompt.
                if( FidoManager.allowedAaId.size() <= 0) {
                    //등록된 인증정보가 없다.
                    showPassDialog(activity, activity.getString(R.string.fido_reg_require_message), () -> {
                        //개인 이메일 인증 후 생체인증 등록 처리
                        checkEmailAuth(activity);
                    }, () -> {
                        successCallback( getResponseJsonString("5","생체인증 필수 등록 상테애서 취소 (로그인 화면 유지)") );
                    });

                } else {

                    //등록된 인증정보가 있다.
                    //인증장치가 등록되어 있음으로 생체등록을 따로 시도하지 않는다.
                    successCallback( getResponseJsonString("0","생체등록 최초 등록 체크여부 확인") );
                }
            }

            @Override
            public void fail(@NotNull String functionName, @NotNull ResponseInfo response) {
                successCallback( getResponseJsonString("5","생체인증 필수 등록 상테애서 취소 (로그인 화면 유지)") );
            }
        });
    }

    /**
     * 지정한 인증장치로 인증요청
     * @param activity
     * @param alloweAuth
     */
    public static void requestAuthentication(Activity activity , ArrayList<String> alloweAuth) {

        // Authenticates with one of the aaIDs in alloweAuth. On success it stores init state 1 and
        // sends code 1 with the token and hashed key ID; on failure it sends code 3 with the
        // manager's message.
        final  NAAppPassManager naAppPassManager = NAAppPassManager.Companion.getInstance(activity);

        //사용자 정보
        PropertyDataStore pds = PropertyDataStore.NC();
        boolean isNative = pds.getNativeLoginYN();

        String userID = isNative ? NAProperties.getUserId() : pds.getUserIdEnc();
        String deptID = isNative ? NAProperties.getDeptId() : pds.getDeptID();
        String empID  = isNative ? NAProperties.getEmpId() : pds.getEmpId();

        // Unlike the other APP-mode builds, the last argument here is the aaID saved after a
        // successful first registration.
        final AuthenticatorInfo authenticatorInfo =
                new AuthenticatorInfo("APP"
                        ,userID
                        ,deptID
                        ,empID
                        ,pds.getLoginSelectLangCode()
                        ,DeviceUtil.getDeviceId(activity)
                        ,pds.getFidoSelectAuthenticator());
        // 지정할 ALLOWED인증장치 등록
        authenticatorInfo.setAllowedAuthenticators(alloweAuth);
        authenticatorInfo.createFacetID(activity);
        authenticatorInfo.setLoginInfo(NAProperties.toFidoLoginInfo());

        naAppPassManager.authentication(activity, authenticatorInfo, new NAAppPassManager.NAAppPassResult() {
            @Override
            public void success(@NotNull String functionName, @NotNull ResponseInfo response) {

                //인증성공
                PropertyDataStore.NC().setFidoSelectInit(1);

                String hashID = getSHA256( naAppPassManager.authenticatorInfo.getKeyID() );

                // authInfo.aaID is left empty here, whereas requestRegisterAndAuth fills it with
                // the aaID it used.
                successCallback(FidoManager.getResponseJsonStringWithAuthInfo("1","success", response.token, hashID, ""));
            }

            @Override
            public void fail(@NotNull String functionName, @NotNull ResponseInfo response) {

                successCallback( getResponseJsonString("3",response.resultMsg) ); //인증 취소
            }
        });
    }

    /**
     * PC 인증 요청 - 전달받은 authenticators 로 PC인증요청을 한다.
     * @param activity
     * @param fidoData
     * @param allowedAaIds
     */
    public static void requestAuthPC(Activity activity, String fidoData, ArrayList<String> allowedAaIds) {

        // Authenticates a PC-originated request. It reads token and appID from the fidoData JSON,
        // builds a "PC" AuthenticatorInfo restricted to allowedAaIds, and calls
        // authenticationForPC on the manager. Success sends code 1 with authInfo; failure or
        // cancellation sends code 3.
        final  NAAppPassManager naAppPassManager = NAAppPassManager.Companion.getInstance(activity);

        String token = "";
        String aaID = "";

        // A parse failure is only logged; token and aaID then keep their empty defaults and
        // authentication still proceeds with them.
        try {
            JSONObject resData = new JSONObject(fidoData);

            token = Util.getJsonStringData(resData, "token");   //FIDO에 사용될 Token
            // The payload's appID value fills the aaID slot of the PC AuthenticatorInfo.
            aaID  = Util.getJsonStringData(resData, "appID");
        }
        catch (Exception e) {
            NaLog.log(">>> " + e.toString());
        }

        //사용자 정보
        PropertyDataStore pds = PropertyDataStore.NC();

        boolean isNative = pds.getNativeLoginYN();

        String userID = isNative ? NAProperties.getUserId() : pds.getUserIdEnc();
        String deptID = isNative ? NAProperties.getDeptId() : pds.getDeptID();
        String empID  = isNative ? NAProperties.getEmpId() : pds.getEmpId();

            //PC 본인인증
            final AuthenticatorInfo authenticatorInfo
                    = new AuthenticatorInfo("PC"
                        ,userID
                        ,deptID
                        ,empID
                        ,token
                        ,pds.getLoginSelectLangCode()
                        ,aaID
                        ,DeviceUtil.getDeviceId(activity.getApplicationContext())
                        ,allowedAaIds);

            // The PC constructor above takes nine arguments instead of the seven-argument APP
            // form: the token comes before the language code, and the allowed aaID list comes
            // last.
            authenticatorInfo.createFacetID(activity.getApplicationContext());
            authenticatorInfo.setLoginInfo(NAProperties.toFidoLoginInfo());

            naAppPassManager.authenticationForPC(activity, authenticatorInfo, new NAAppPassManager.NAAppPassResult() {
                @Override
                public void success(@NotNull String functionName, @NotNull ResponseInfo response) {
                    String hashID = getSHA256( naAppPassManager.authenticatorInfo.getKeyID() );
                    successCallback( getResponseJsonStringWithAuthInfo("1","success", response.token, hashID, "") );
                }

                @Override
                public void fail(@NotNull String functionName, @NotNull ResponseInfo response) {
                    //PC 인증요청 취소 , 실패
                    successCallback( getResponseJsonString("3",response.resultMsg) ); //PC등록취소
                }
            });
    }

    /**
     * Authenticates with a specific aaID, but only if a fresh lookup shows that aaID is
     * registered; it then hands a one-element list to requestAuthentication, which sends code 1 or
     * code 3. If the aaID is not registered, code 2 is sent; a failed lookup sends code 99.
     */
    public static void authentication(Activity activity, String aaID) {

        final  NAAppPassManager naAppPassManager = NAAppPassManager.Companion.getInstance(activity);

        //사용자 정보
        PropertyDataStore pds = PropertyDataStore.NC();

        boolean isNative = pds.getNativeLoginYN();

        String userID = isNative ? NAProperties.getUserId() : pds.getUserIdEnc();
        String deptID = isNative ? NAProperties.getDeptId() : pds.getDeptID();
        String empID  = isNative ? NAProperties.getEmpId() : pds.getEmpId();

        final AuthenticatorInfo authenticatorInfo =
                new AuthenticatorInfo("APP"
                        ,userID
                        ,deptID
                        ,empID
                        ,pds.getLoginSelectLangCode()
                        ,DeviceUtil.getDeviceId(activity.getApplicationContext())
                        ,"");
        authenticatorInfo.setLoginInfo(NAProperties.toFidoLoginInfo());

        naAppPassManager.getRegisteredAuthenticators(authenticatorInfo, new NAAppPassManager.NAAppPassAuthenticatorResult() {
            @Override
            public void success(@NotNull String functionName, @NotNull List<? extends RespAuthenticator> response, @NotNull List<String> allowedAaId) {
                //인증장치 등록여부 조회 성공

                authenticators = (List<RespAuthenticator>) response;

                ArrayList<String> tmps = new ArrayList<>();
                for(int i=0; i<authenticators.size(); i++) {
                    tmps.add(authenticators.get(i).aaID);
                }
                FidoManager.allowedAaId = tmps;

                // For example, with registered aaIDs ["A","B"], a request for "B" authenticates
                // with ["B"], while a request for "C" sends code 2.
                if( FidoManager.allowedAaId.size() > 0 && FidoManager.allowedAaId.contains(aaID)) {

                    ArrayList<String> arr = new ArrayList<>();
                    arr.add(aaID);
                    FidoManager.requestAuthentication(activity, arr);

                } else {

                    //등록된 인증정보가 없다.
                    successCallback( getResponseJsonString("2","등록된 인증장치 없음 > 로그인 화면 유지") );
                }
            }

            @Override
            public void fail(@NotNull String functionName, @NotNull ResponseInfo response) {
                successCallback( getResponseJsonString("99",response.resultMsg) );
            }
        });
    }

    /**
     * PC에서 지문 등록/인증을 위한 gw에서 받은 데이터에 등록된 부서정보를 체크하고
     * 생체등록 및 인증하는 프로세스를 실행
     * @param activity
     * @param fidoData
     */
    public static void authenticationForPC(Activity activity, String fidoData) {

        // Entry point for a PC request. It saves the payload, rejects it when its deptId matches
        // an affiliate department other than the user's own, and then either authenticates with
        // all registered authenticators through requestAuthPC or, when none exist, offers
        // registration through checkEmailAuthPC.
        final  NAAppPassManager  naAppPassManager = NAAppPassManager.Companion.getInstance(activity);

        // PC 본인인증
        final PropertyDataStore pds = PropertyDataStore.NC();

        // Stored before any check so that requestRegisterPC can read it after the email and
        // registration steps, which do not receive the payload as an argument.
        FidoManager.fidoData = fidoData;

        //1. 부서정보를 추출한다.
        String deptID = "";

        try {
            JSONObject resData = new JSONObject(fidoData);
            deptID = Util.getJsonStringData(resData, "deptId");
        } catch (Exception e) {
            NaLog.log(">>> " + e.toString());
            // When the payload cannot be parsed, code 99 is sent and deptID stays empty for the
            // checks below.
            successCallback( getResponseJsonString("99","fidoData parse\n" + e.toString()) );
        }

        //2. 부서정보 등록여부(NAPS) 확인한다.
        AffiliatesDept affiliatesDept = DataStore.getAffiliatesDeptList().findAffiliatesDept(deptID);

        // The user's department is always taken from PropertyDataStore here, even for a native
        // login. For example, if the payload's deptId resolves to an affiliate whose ID is D2
        // while the stored ID is D1, the alert is shown; if the lookup returns null, processing
        // continues.
        String myDeptId = pds.getDeptID();

        if (affiliatesDept != null && !affiliatesDept.getDeptId().equals(myDeptId)) {

            String alertMsg = String.format(activity.getString(R.string.fido_pc_auth_alert), affiliatesDept.getDeptName());
            // Passing 0 for label1 skips the second label. Button 0, labeled Ok, runs the last
            // Runnable, which here sends code 99.
            showPassDialog(activity, alertMsg, R.string.Ok, 0, null, () -> {
                //작업취소
                successCallback( getResponseJsonString("99","PC인증 계열사 오류") );

            });

            // Stops here so the authenticator lookup never runs for a rejected department.
            return;
        }

        //3. 인증장치 등록 체크 - 미등록의 경우 Email 인증 요청 프로세스를 진행
        //사용자 정보
        boolean isNative = pds.getNativeLoginYN();

        String userID = isNative ? NAProperties.getUserId() : pds.getUserIdEnc();
        // Named deptID_ because deptID above already holds the department taken from the payload.
        String deptID_ = isNative ? NAProperties.getDeptId() : pds.getDeptID();
        String empID  = isNative ? NAProperties.getEmpId() : pds.getEmpId();

            final AuthenticatorInfo authenticatorInfo =
                new AuthenticatorInfo("APP"
                        ,userID
                        ,deptID_
                        ,empID
                        ,pds.getLoginSelectLangCode()
                        ,DeviceUtil.getDeviceId(activity.getApplicationContext())
                        ,"");
        authenticatorInfo.setLoginInfo(NAProperties.toFidoLoginInfo());

        naAppPassManager.getRegisteredAuthenticators(authenticatorInfo, new NAAppPassManager.NAAppPassAuthenticatorResult() {
            @Override
            public void success(@NotNull String functionName, @NotNull List<? extends RespAuthenticator> response, @NotNull List<String> allowedAaId) {
                //인증장치 등록여부 조회 성공

                authenticators = (List<RespAuthenticator>) response;

                ArrayList<String> tmps = new ArrayList<>();
                for(int i=0; i<authenticators.size(); i++) {
                    tmps.add(authenticators.get(i).aaID);
                }
                // When authenticators exist, the fidoData parameter (not the static field) goes
                // straight to requestAuthPC, together with every registered aaID as the allowed
                // list.
                FidoManager.allowedAaId = tmps;

                if( FidoManager.allowedAaId.size() <= 0) {
                    //등록된 인증정보가 없다.
                    showPassDialog(activity,activity.getString(R.string.fido_not_reg), () -> {
                        //개인 이메일 인증 후 생체인증 등록 처리
                        PropertyDataStore.NC().setPushMsgReceived(false);
                        checkEmailAuthPC(activity);

                    }, () -> {
                        isFAU = false;
                        FidoManager.fidoData = null;
                        PropertyDataStore.NC().setPushMsgReceived(false);
                        successCallback( getResponseJsonString("2","PC 인증 중 생체인증 등록 취소"));
                    });

                } else {

                    //등록된 인증정보가 있다.
                    requestAuthPC(activity, fidoData, tmps);
                }
            }

            @Override
            public void fail(@NotNull String functionName, @NotNull ResponseInfo response) {
                successCallback( getResponseJsonString("99",response.resultMsg) );
            }
        });
    }

    /**
     * 인증장치 등록여부 조회
     */
    public static void getRegisteredAuthenticators(Activity activity) {

        // Lists the user's registered authenticators as a JSON array of {aaID, title} objects. It
        // sends an empty array when nothing is registered or the init state is -1, and routes a
        // failed lookup to errorCallback.
        final  NAAppPassManager naAppPassManager = NAAppPassManager.Companion.getInstance(activity);

        //인증장치를 조회한다.
        //사용자 정보
        PropertyDataStore pds = PropertyDataStore.NC();

        boolean isNative = pds.getNativeLoginYN();

        String userID = isNative ? NAProperties.getUserId() : pds.getUserIdEnc();
        String deptID = isNative ? NAProperties.getDeptId() : pds.getDeptID();
        String empID  = isNative ? NAProperties.getEmpId() : pds.getEmpId();

            final AuthenticatorInfo authenticatorInfo =
                new AuthenticatorInfo("APP"
                        ,userID
                        ,deptID
                        ,empID
                        ,pds.getLoginSelectLangCode()
                        ,DeviceUtil.getDeviceId(activity.getApplicationContext())
                        ,"");
        authenticatorInfo.setLoginInfo(NAProperties.toFidoLoginInfo());

        //... 인증장치 등록여부 조회 시작
        naAppPassManager.getRegisteredAuthenticators(authenticatorInfo, new NAAppPassManager.NAAppPassAuthenticatorResult() {
            @Override
            public void success(@NotNull String functionName, @NotNull List<? extends RespAuthenticator> response, @NotNull List<String> allowedAaId) {
                //인증장치 등록여부 조회 성공

                authenticators = (List<RespAuthenticator>) response;

                ArrayList<String> tmps = new ArrayList<>();
                for(int i=0; i<authenticators.size(); i++) {
                    tmps.add(authenticators.get(i).aaID);
                }
                FidoManager.allowedAaId = tmps;

                // Both conditions must hold for a non-empty list; with init state -1, registered
                // authenticators are still hidden from the caller.
                if (pds.getFidoSelectInit() != -1 && authenticators.size() > 0) {

                    try {
                        JSONArray jsonAry = new JSONArray();
                        // 알 수 없는 aaID는 이전 title을 그대로 사용한다.
                        String title = "";

                        for(int i=0; i<authenticators.size(); i++) {
                            JSONObject jo = new JSONObject();
                            // Reads allowedAaId by the same index as authenticators; the two lists
                            // were built in the same order just above.
                            String aaID = FidoManager.allowedAaId.get(i);
                            jo.put("aaID", aaID);
                            // Each of the three listed aaID strings selects a string resource
                            // (fido_authenticator_pattern, fido_authenticator_pin or
                            // fido_authenticator_fp). For example, ["0000#0002","X"] gives both
                            // entries the fido_authenticator_fp title.
                            switch (aaID) {
                                case "0000#0008" :
                                    title = activity.getString(R.string.fido_authenticator_pattern);
                                    break;
                                case "0000#0004" :
                                    title = activity.getString(R.string.fido_authenticator_pin);
                                    break;
                                case "0000#0002" :
                                    title = activity.getString(R.string.fido_authenticator_fp);
                                    break;
                                default:
                                    break;
                            }
                            jo.put("title", title);
                            jsonAry.put(jo);
                        }

                        successCallback( jsonAry.toString() );
                    } catch (Exception e) {
                        // Any exception while building the array goes to errorCallback, so the
                        // caller receives either the full list or an error, never a partial array.
                        errorCallback(e.toString());
                    }

                } else {

                    //빈 목록을 전달한다.
                    successCallback( new JSONArray().toString() );
                }
            }

            @Override
            public void fail(@NotNull String functionName, @NotNull ResponseInfo response) {
                errorCallback("fail " + response.resultMsg);
            }
        });
    }

    /**
     * 본인인증장치 등록 체크
     */
    public static void checkRegisteredAuthenticators(Activity activity) {

        // Reports registration status only, without dialogs: code 0 when at least one
        // authenticator is registered, code 2 when none is, and code 99 with the manager's message
        // when the lookup fails.
        final  NAAppPassManager naAppPassManager = NAAppPassManager.Companion.getInstance(activity);

        //인증장치를 조회한다.
        //사용자 정보
        PropertyDataStore pds = PropertyDataStore.NC();

        boolean isNative = pds.getNativeLoginYN();

        String userID = isNative ? NAProperties.getUserId() : pds.getUserIdEnc();
        String deptID = isNative ? NAProperties.getDeptId() : pds.getDeptID();
        String empID  = isNative ? NAProperties.getEmpId() : pds.getEmpId();

        final AuthenticatorInfo authenticatorInfo
                = new AuthenticatorInfo( "APP"
                ,userID
                ,deptID
                ,empID
                ,pds.getLoginSelectLangCode()
                ,DeviceUtil.getDeviceId(activity.getApplicationContext())
                ,"");
        authenticatorInfo.setLoginInfo(NAProperties.toFidoLoginInfo());

        //... 인증장치 등록여부 조회 시작
        naAppPassManager.getRegisteredAuthenticators(authenticatorInfo, new NAAppPassManager.NAAppPassAuthenticatorResult() {
            @Override
            public void success(@NotNull String functionName, @NotNull List<? extends RespAuthenticator> response, @NotNull List<String> allowedAaId) {
                //인증장치 등록여부 조회 성공

                authenticators = (List<RespAuthenticator>) response;

                ArrayList<String> tmps = new ArrayList<>();
                for(int i=0; i<authenticators.size(); i++) {
                    tmps.add(authenticators.get(i).aaID);
                }
                FidoManager.allowedAaId = tmps;

                if( FidoManager.allowedAaId.size() <= 0) {
                    //등록된 인증정보가 없다.
                    successCallback( getResponseJsonString("2","등록된 인증장치 없음 > 로그인 화면 유지") );

                } else {
                    //등록된 인증정보가 있다.
                    successCallback( getResponseJsonString("0","ID/PW 로그인") );

                }
            }

            @Override
            public void fail(@NotNull String functionName, @NotNull ResponseInfo response) {

                successCallback( getResponseJsonString("99",response.resultMsg) );
            }
        });

    }


    /**
     * 개인메일 인증 화면 호출
     */
    public static void checkEmailAuth(Activity activity) {

        // Chooses how registration starts after the user agrees. If email verification is not
        // required, it calls requestRegisterAndAuth directly. If it is required and isUserAuthYN
        // is true, it opens the email screen. Otherwise it shows an Ok-only dialog that sends code
        // 5 when biometric registration is mandatory, and code 4 when it is not.
        boolean userAuthYN = PropertyDataStore.NC().isUserAuthYN();
        boolean meCertRequiredYN = PropertyDataStore.NC().isMeCertRequiredYN();
        boolean bioCertRegRequiredYN = PropertyDataStore.NC().isBioCertRegRequiredYN();

        if(!meCertRequiredYN) {
            //개인메일 인증이 필수가 아니면 바로 생체등록 진행
            FidoManager.requestRegisterAndAuth(activity);

        } else {

            // Nothing further happens here; the screen's result comes back to this activity's
            // onActivityResult under request code EMAIL_AUTH.
            if (userAuthYN) {

                //개인메일 인증화면 호출
                activity.startActivityForResult(new Intent(activity, UIEmailAuthActivity.class), ConstDefine.RequestCode.EMAIL_AUTH);

            } else {

                if (bioCertRegRequiredYN) {

                    //팝업으로 안내 메시지 알림
                    showPassDialog(activity, activity.getString(R.string.fido_error_email_reg), R.string.Ok, 0, null, () -> {
                        successCallback( getResponseJsonString("5","개인메일 미등록으로 로그인 상태 유지") );
                    });

                } else {

                    //팝업으로 안내 메시지 알림
                    showPassDialog(activity,
                            activity.getString(R.string.fido_error_email_reg) + "\n\n" + activity.getString(R.string.fido_error_email_reg2),
                            R.string.Ok, 0, null, () -> {
                                successCallback( getResponseJsonString("4","개인메일 미등록 에러 팝업에서 확인버튼 클릭시 메인화면 이동") );
                            });
                }
            }
        }
    }

    /**
     * 개인메일 인증 화면 호출
     */
    public static void checkEmailAuthPC(Activity activity) {

        // PC counterpart of checkEmailAuth. Without required email verification it calls
        // requestRegisterPC directly. With it, it opens the email screen under PC_EMAIL_AUTH, or,
        // when isUserAuthYN is false, shows an Ok dialog that clears the PC state and sends code
        // 99. Unlike checkEmailAuth, there is no separate branch for mandatory registration.
        boolean userAuthYN = PropertyDataStore.NC().isUserAuthYN();
        boolean meCertRequiredYN = PropertyDataStore.NC().isMeCertRequiredYN();

        if(!meCertRequiredYN) {
            //개인메일 인증이 필수가 아니면 바로 생체등록 진행
            FidoManager.requestRegisterPC(activity);

        } else {

            if (userAuthYN) {

                //개인메일 인증화면 호출
                activity.startActivityForResult(new Intent(activity, UIEmailAuthActivity.class), ConstDefine.RequestCode.PC_EMAIL_AUTH);

            } else {

                //팝업으로 안내 메시지 알림
                showPassDialog(activity, activity.getString(R.string.fido_error_email_reg), R.string.Ok, 0, null, () -> {
                    FidoManager.isFAU = false;
                    FidoManager.fidoData = null;
                    PropertyDataStore.NC().setPushMsgReceived(false);
                    successCallback( getResponseJsonString("99","PC 인증 중 이메일 인증 취소") );
                });
            }
        }
    }

    /**
     * Two-button form: button 0, labeled No, runs onNo, and button 1, labeled Yes, runs onYes.
     */
    public static void showPassDialog(Context context, String message, Runnable onYes, Runnable onNo) {
        showPassDialog(context, message, R.string.No, R.string.Yes, onYes, onNo);
    }

    /**
     * Builds the dialog, shows it, and then attaches the listeners. Each button dismisses the
     * dialog before running its action, and a null action is skipped. A label1 of 0 leaves the
     * second label unset; such callers pass null for onYes.
     */
    public static void showPassDialog(Context context, String message, int label0, int label1, Runnable onYes, Runnable onNo) {
        NAPassDialog.Builder builder = new NAPassDialog.Builder(context);
        builder.setTitle( context.getString(R.string.Information) );
        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setlabel0(label0);
        if(label1 != 0) {
            builder.setlabel1(label1);
        }

        builder.setScreen( NAPassDialog.Screen.HORIZONTAL );


        NAPassDialog dialog = builder.build();
        dialog.show();

        // The button index decides the action, not its label: index 0 always runs onNo. This is
        // why the Ok-only dialogs pass their action in the onNo position.
        dialog.setButtonListener(0, v -> {

            dialog.dismiss();
            if(onNo != null) onNo.run();
        });

        dialog.setButtonListener(1, v -> {

            dialog.dismiss();
            if(onYes != null) onYes.run();
        });
    }

    /**
     * 생체등록 취소 시 안내창
     * @param activity
     */
    public static void cancelAlert(Activity activity) {


        //취소창 안내
        showPassDialog(activity,
                activity.getString(R.string.fido_init_cancel_alert1)
                        + "\n\n" + activity.getString(R.string.fido_init_cancel_alert2)
                        + "\n\n" + activity.getString(R.string.fido_init_cancel_alert3),
                R.string.Cancel, R.string.Ok, () -> {

                    // In cancelAlert, button 0 is labeled Cancel and sends code 3, while button 1
                    // is labeled Ok and runs this block. Setting init state 0, which differs from
                    // -1, still lets getRegisteredAuthenticators list authenticators.
                    PropertyDataStore.NC().setFidoSelectInit(0);
                    successCallback( getResponseJsonString("2","생체등록 취소 안내팝업 에서 확인 버튼 클릭으로 메인화면이동") );
                }, () -> {
                    successCallback( getResponseJsonString("3","생체등록 취소 안내팝업 에서 취소 버튼 클릭으로 로그인 화면 유지") );

                });

    }

    /**
     * Returns the lowercase hex SHA-256 of input, 64 characters long, or null if the SHA-256
     * algorithm is unavailable. A null input throws NullPointerException from getBytes.
     */
    public static String getSHA256(String input) {
        String hashtext = null;
        try {
            // static getInstance method is called with hashing SHA
            MessageDigest md = MessageDigest.getInstance("SHA-256");

            // getBytes uses the platform default charset, so for non-ASCII input the digest
            // depends on that charset.
            md.update(input.getBytes());

            byte[] messageDigest = md.digest();

            // Each byte is masked to 0..255 and offset by 0x100 so it always prints as three hex
            // digits, then the leading 1 is dropped. For example, byte 0x0a gives 10+256=266,
            // printed "10a", kept as "0a"; byte -1 gives 255+256=511, printed "1ff", kept as "ff".
            StringBuffer hexString = new StringBuffer();
            // convert hash into hex format
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toString((messageDigest[i] & 0xff) + 0x100, 16).substring(1));

            // return the HashText
            hashtext = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hashtext;
    }

    /**
     * Delivers msg once and then clears the stored context, so any later result for the same
     * request is silently dropped until the plugin stores a new context. If no context is stored,
     * msg is discarded.
     */
    public static void successCallback(String msg) {
        NACallbackContext callbackContext = NAPluginFido.callbackContext;
        if(callbackContext != null) {
            callbackContext.success(msg);
        }
        NAPluginFido.callbackContext = null;
    }

    /**
     * Error counterpart of successCallback, with the same one-shot rule: it clears the stored
     * context whether or not a context was present.
     */
    public static void errorCallback(String msg) {
        NACallbackContext callbackContext = NAPluginFido.callbackContext;
        if(callbackContext != null) {
            callbackContext.error(msg);
        }
        NAPluginFido.callbackContext = null;
    }

    /**
     * NACallbackContext.success()  데이터 전송용  JSON OBJECT를 만들어준다.
     * @param msg
     * @return
     */
    public static String getResponseJsonString(String resultCode, String msg) {

        // Produces {"resultCode":…,"resultMsg":…}, or an empty string if building the JSON throws.
        // The codes sent through it in this class are 0, 2, 3, 4, 5 and 99.
        JSONObject result = new JSONObject();
        try {

            result.put("resultCode", resultCode);
            result.put("resultMsg", msg);

            return result.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Adds a nested authInfo object to the result. Its keyID receives the SHA-256 hex that callers
     * pass in, and its aaID may be an empty string.
     */
    private static String getResponseJsonStringWithAuthInfo(String resultCode, String msg, String token, String keyID, String aaID) {

        JSONObject result = new JSONObject();
        try {

            result.put("resultCode", resultCode);
            result.put("resultMsg", msg);

            JSONObject authInfo = new JSONObject();
            authInfo.put("token", token);
            authInfo.put("keyID", keyID);
            authInfo.put("aaID", aaID);

            result.put("authInfo", authInfo);

            return result.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
