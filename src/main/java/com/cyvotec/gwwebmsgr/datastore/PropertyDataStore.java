package com.cyvotec.gwwebmsgr.datastore;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvotec.gwwebmsgr.ui.UIConfigPush702;

import kr.co.cyvotec.util.Util;

/**
 * Getters supply a per-key fallback when the key has never been written, so the same key can read
 * as "", null, true, false, 0, -1 or a fixed string depending on the getter.
 */
public class PropertyDataStore {

    /**
     * shared preference file name
     */
    private static final String GWNAON_PROF = "mobile_properties";
    /**
     * The string values, not the constant names, are the keys in the preferences file, so renaming
     * a value makes previously stored data unreachable. Values under these two keys are held in
     * encoded form.
     */
    private static final String LOGIN_ID_ENC = "LOGIN_ID_ENC";
    private static final String LOGIN_PW_ENC = "LOGIN_PW_ENC";
    // 언어선택용 임시변수
    private static final String LoginSelectLangCode = "LoginSelectLangCode";
    // 소속
    private static final String DeptID = "DeptID";
    // 오캐 URL
    private static final String CompanyURL = "CompanyURL";
    // logined empId
    private static final String LoginEmpId = "LoginEmpId";
    /**
     * Several constants share their name with a setter parameter, so setters qualify them as
     * PropertyDataStore.x to reach the key instead of the argument.
     */
    private static final String pushModeServer = "pushModeServer";
    private static final String pushData = "pushData";
    private static final String pushMsgReceived = "pushMsgReceived";
    private static final String webMsgrUrl = "webMsgrUrl";
    private static final String webMsgrVer = "webMsgrVer";
    private static final String userPushSsl = "userPushSsl";
    private static final String sslSupport = "sslSupport";
    // Ssl 포트
    private static final String sslPort = "sslPort";
    private static final String userSslSupport = "userSslSupport";
    private static final String userSslPort = "userSslPort";
    private static final String userPushPort = "userPushPort";
    private static final String MigrationVersion = "MigrationVersion";
    private static final String CmpID = "CmpID";
    private static final String ThemeColor = "ThemeColor";
    private static final String PushURL = "PushURL";
    private static final String UserPushURL = "UserPushURL";
    private static final String AffiliatelistJson = "AffiliatelistJson";
    // Do Not Disturb Mode's Enable Setting
    private static final String doNotDisturbModeSetting = "doNotDisturbModeSetting";
    // Do Not Disturb Mode's Start Date Setting
    private static final String startDate = "startDate";
    // Do Not Disturb Mode's End Date Setting
    private static final String endDate = "endDate";
    // Do Not Disturb Mode's Week Day Setting
    private static final String weekDaySettingData = "weekDaySettingData";
    // Do Not Disturb Mode's Holiday Setting
    private static final String holidaySetting = "holidaySetting";

    // moveNoDisturbanceUi
    private static final String moveNoDisturbanceUi = "moveNoDisturbanceUi";
    private static final String checkHolidayDate = "checkHolidayDate";
    private static final String checkHolidayResultData = "checkHolidayResultData";

    // fido
    private static final String userAuthYN = "userAuthYN";
    private static final String fidoSelectAuthenticator = "fidoSelectAuthenticator";
    /**
     * The stored key is the string "fidoSelectInit2", which differs from the constant's name.
     */
    private static final String fidoSelectInit = "fidoSelectInit2";
    private static final String bioCertRegRequiredYN = "bioCertRegRequiredYN";
    private static final String meCertRequiredYN = "meCertRequiredYN";
    /**
     * The stored key is "isC2DMPushEnableV2", which differs from the getter and setter names that
     * omit the suffix.
     */
    private static final String isC2DMPushEnableV2 = "isC2DMPushEnableV2";
    private static final String UserPw = "UserPw";
    private static final String UserId = "UserId";
    private static final String pushServerVersion = "pushServerVersion";
    private static final String fidoAuthYN = "fidoAuthYN";
    private static final String UserCompanyURL = "UserCompanyURL";
    private static final String UserCompanyMobileURL = "UserCompanyMobileURL";
    private static final String pushNoticeKind = "pushNoticeKind";
    private static final String pushModuleKind = "pushModuleKind";

    private static final String dismissSetting = "dismissSetting";

    private static final String deviceStatus = "deviceStatus";

    private static final String nativeLoginYN = "nativeLoginYN";

    private static final String languageListInfo = "languageListInfo";

    private static final String skinColorIndex = "skinColorIndex";

    private static final String webMsgrMainUrl = "webMsgrMainUrl";

    /**
     * 스캐너 사용여부 isScannerUseYN = true; : 스캐너사용
     * false : 스캐너 사용하지 않음.
     */
    public boolean scannerUseYN = true;
    /**
     * Plain public fields on the singleton, shared by every caller and not persisted, so they
     * start over as 0 and null when the process restarts.
     */
    public int badge_cnt;
    public String badge_typ_cd = null;
    /**
     * mContext
     */
    private Context mContext;
    /**
     * Held only in memory, unlike the other settings, so it reads false again after the process
     * restarts even if the saved credentials remain.
     */
    private boolean isLogin = false;
    /**
     * static instance NC
     */
    private static final PropertyDataStore INSTANCE = new PropertyDataStore();

    public int getSkincolorindex() {
        // Returns 0 until a skin index has been saved.
        return findIntProperty(skinColorIndex, 0);
    }

    public void setSkincolorindex(int skincolorindex) {
        addIntProperty(skinColorIndex, skincolorindex);
    }

    public boolean isLogin() {
        return this.isLogin;
    }

    public void setLogin(boolean login) {
        this.isLogin = login;
    }

    public boolean isSslSupport() {
        return findBooleanProperty(sslSupport, false);
    }

    public void setSslSupport(boolean sslSupport) {
        addBooleanProperty(PropertyDataStore.sslSupport, sslSupport);
    }

    public boolean isUserSslSupport() {
        return findBooleanProperty(userSslSupport, false);
    }

    public void setUserSslSupport(boolean sslSupport) {
        addBooleanProperty(PropertyDataStore.userSslSupport, sslSupport);
    }

    public String getSslPort() {
        // The fallback covers a missing key, and the extra check also maps a stored empty value to
        // "443". For example, after setSslPort("") this still returns "443", while getUserSslPort
        // would return "".
        String temp = findProperty(sslPort, "443");
        if (temp == null || temp.length() == 0) {
            temp = "443";
        }
        return temp;
    }

    public void setSslPort(String sslPort) {
        addProperty(PropertyDataStore.sslPort, sslPort);
    }

    public String getUserSslPort() {
        return findProperty(userSslPort, "");
    }

    public void setUserSslPort(String sslPort) {
        addProperty(userSslPort, sslPort);
    }

    /**
     * An empty stored value is returned as-is without decoding; any other value goes through
     * Util.GetSeedDecPass. setUserIdEnc stores "" for null or empty input, so the empty case is
     * exactly "cleared or never set".
     */
    public String getUserIdEnc() {
        String temp = findProperty(LOGIN_ID_ENC, "");
        if (temp.equals("")) {
            return temp;
        }
        return Util.GetSeedDecPass(temp);
    }

    /**
     * Mirrors getUserIdEnc for the password key: "" is passed through, and anything else is
     * decoded.
     */
    public String getUserPwEnc() {
        String temp = findProperty(LOGIN_PW_ENC, "");
        if (temp.equals("")) {
            return temp;
        }

        return Util.GetSeedDecPass(temp);
    }

    public String getLoginSelectLangCode() {
        return findProperty(LoginSelectLangCode, "");
    }

    public String getDeptID() {
        return findProperty(DeptID, "");
    }

    public String getCompanyURL() {
        return findProperty(CompanyURL, "");
    }

    public String getEmpId() {
        return findProperty(LoginEmpId, "");
    }

    public boolean getIsC2DMPushEnable() {
        // Defaults to true, so push counts as enabled until explicitly turned off.
        return findBooleanProperty(isC2DMPushEnableV2, true);
    }

    public void setUserId(String userId) {
        addProperty(PropertyDataStore.UserId, userId);
    }

    /**
     * Writes to the UserPw key, not LOGIN_PW_ENC. A null or empty value is stored unencoded, and
     * any other value is encoded first. It also differs from setUserPwEnc, which always stores ""
     * for null input rather than passing null through.
     */
    public void setUserPw(String userPw) {
        if (userPw == null || userPw.equals("")) {
            addProperty(PropertyDataStore.UserPw, userPw);
        } else {
            addProperty(PropertyDataStore.UserPw, new String(Util.GetSeedEncPass(userPw)));
        }
    }

    /**
     * Null and "" both store "", which keeps getUserIdEnc from ever trying to decode an empty
     * value.
     */
    public void setUserIdEnc(String userId) {
        if (userId == null || userId.equals("")) {
            addProperty(LOGIN_ID_ENC, "");
        } else {
            addProperty(LOGIN_ID_ENC, new String(Util.GetSeedEncPass(userId)));
        }
    }

    public void setUserPwEnc(String userPw) {
        if (userPw == null || userPw.equals("")) {
            addProperty(LOGIN_PW_ENC, "");
        } else {
            addProperty(LOGIN_PW_ENC, new String(Util.GetSeedEncPass(userPw)));
        }
    }

    public void setLoginSelectLangCode(String loginSelectLangCode) {
        addProperty(LoginSelectLangCode, loginSelectLangCode);
    }

    public void setDeptID(String deptId) {
        addProperty(DeptID, deptId);
    }

    public void setCompanyURL(String companyURL) {
        addProperty(CompanyURL, companyURL);
    }

    public void setEmpId(String empID) {
        addProperty(LoginEmpId, empID);
    }

    public void setIsC2DMPushEnable(boolean isC2DMPushEnable) {
        addBooleanProperty(isC2DMPushEnableV2, isC2DMPushEnable);
    }

    public String getPushModeServer() {
        // Falls back to "FCM" when no push mode has been saved.
        return findProperty(pushModeServer, "FCM");
    }

    public void setPushModeServer(String pushModeServer) {
        addProperty(PropertyDataStore.pushModeServer, pushModeServer);
    }

    public void setPushdata(String PushValue) {
        addProperty(pushData, PushValue);
    }

    public String getPushdata() {
        // Unlike most string getters here, this one returns null rather than "" when nothing is
        // stored, so callers must check for null.
        return findProperty(pushData, null);
    }

    public boolean getPushMsgReceived() {
        return findBooleanProperty(pushMsgReceived, false);
    }

    public void setPushMsgReceived(boolean received) {
        addBooleanProperty(pushMsgReceived, received);
    }

    public boolean getUserPushSsl() {
        return findBooleanProperty(userPushSsl, false);
    }

    public void setUserPushSsl(boolean isUserPushSsl) {
        addBooleanProperty(userPushSsl, isUserPushSsl);
    }

    public void setUserPushPort(String port) {
        addProperty(userPushPort, port);
    }

    public String getUserPushPort() {
        return findProperty(userPushPort, "");
    }

    public void setWebMsgrVer(String webMsgrVer) {
        addProperty(PropertyDataStore.webMsgrVer, webMsgrVer);
    }

    public void setWebMsgrUrl(String webMsgrUrl) {
        addProperty(PropertyDataStore.webMsgrUrl, webMsgrUrl);
    }

    public String getWebMsgrUrl() {
        // Falls back to Default.webMsgrUrl, which is "".
        return findProperty(webMsgrUrl, Default.webMsgrUrl);
    }

    public int getMIGRATIONVERSION() {
        return findIntProperty(MigrationVersion, 0);
    }

    public void setMIGRATIONVERSION(int version) {
        addIntProperty(MigrationVersion, version);
    }

    public String getCmpID() {
        return findProperty(CmpID, "");
    }

    public void setCmpID(String aCmpID) {
        addProperty(CmpID, aCmpID);
    }

    public String getThemeColor() {
        return findProperty(ThemeColor, "");
    }

    public void setThemeColor(String themeColor) {
        addProperty(ThemeColor, themeColor);
    }

    public String getPushURL() {
        return findProperty(PushURL, "");
    }

    public void setPushURL(String pushURL) {
        addProperty(PushURL, pushURL);
    }

    public String getUserPushURL() {
        return findProperty(UserPushURL, "");
    }

    public void setUserPushURL(String userPushURL) {
        addProperty(UserPushURL, userPushURL);
    }

    public String getAffiliatelistJson() {
        return findProperty(AffiliatelistJson, "");
    }

    public void setAffiliatelistJson(String affiliatelistJson) {
        addProperty(AffiliatelistJson, affiliatelistJson);
    }

    public boolean getDoNotDisturbModeSetting() {
        // Falls back to Default.dissmissSetting, which is false, so the do-not-disturb mode is off
        // until enabled.
        return findBooleanProperty(doNotDisturbModeSetting, Default.dissmissSetting);
    }

    public void setDoNotDisturbModeSetting(boolean isDismiss) {
        addBooleanProperty(doNotDisturbModeSetting, isDismiss);
    }

    public String getStartDate() {
        // Falls back to "0000" when no start value has been saved.
        return findProperty(startDate, "0000");
    }

    public void setStartDate(String startData) {
        addProperty(PropertyDataStore.startDate, startData);
    }

    public String getEndDate() {
        // Falls back to "0600" when no end value has been saved.
        return findProperty(endDate, "0600");
    }

    public void setEndDate(String endData) {
        addProperty(PropertyDataStore.endDate, endData);
    }

    public int getWeekDaySettingData() {
        // The value is treated as a bit set by setWeekDaySettingData. It returns 0, meaning no
        // bits set, until a value is stored.
        return findIntProperty(weekDaySettingData, 0);
    }

    /**
     * Reads the stored mask and then either sets or clears the given bits; several bits can be
     * passed at once. For example, with 5 (0101) stored, (2, true) gives 0101 | 0010 = 7 (0111).
     * Then (4, false) gives 0111 & ~0100 = 3 (0011).
     */
    public void setWeekDaySettingData(int weekDaySettingData, boolean flag) {
        int tempResult = getWeekDaySettingData();

        if (flag) {
            tempResult = tempResult | weekDaySettingData;
        } else {
            tempResult = tempResult & ~weekDaySettingData;
        }

        addIntProperty(PropertyDataStore.weekDaySettingData, tempResult);
    }

    public boolean getHolidaySetting() {
        // Off by default.
        return findBooleanProperty(holidaySetting, false);
    }

    public void setHolidaySetting(boolean flag) {
        addBooleanProperty(PropertyDataStore.holidaySetting, flag);
    }

    public boolean getMovePushSettingUi() {
        // Reads the moveNoDisturbanceUi key despite the method name, and falls back to false
        // through Default.dissmissSetting.
        return findBooleanProperty(moveNoDisturbanceUi, Default.dissmissSetting);
    }

    public void setMovePushSettingUi(boolean flag) {
        addBooleanProperty(moveNoDisturbanceUi, flag);
    }

    public String getCheckHolidayDate() {
        // Returns "" when no date string has been saved.
        return findProperty(checkHolidayDate, "");
    }

    public void setCheckHolidayDate(String flag) {
        addProperty(checkHolidayDate, flag);
    }

    public String getCheckHolidayResultData() {
        // Returns "" when no result has been saved.
        return findProperty(checkHolidayResultData, "");
    }

    public void setCheckHolidayResultData(String flag) {
        addProperty(checkHolidayResultData, flag);
    }

    public String getPushServerVersion() {
        // Returns "" until a push server version has been saved.
        return findProperty(pushServerVersion, "");
    }

    public void setPushServerVersion(String pushServerVersion) {
        addProperty(PropertyDataStore.pushServerVersion, pushServerVersion);
    }

    // fido
    public boolean isUserAuthYN() {
        // Off by default.
        return findBooleanProperty(userAuthYN, false);
    }

    public void setUserAuthYN(boolean userAuthYN) {
        addBooleanProperty(PropertyDataStore.userAuthYN, userAuthYN);
    }

    public String getFidoSelectAuthenticator() {
        return findProperty(fidoSelectAuthenticator, "");
    }

    public void setFidoSelectAuthenticator(String fidoSelectAuthenticator) {
        addProperty(PropertyDataStore.fidoSelectAuthenticator, fidoSelectAuthenticator);
    }

    public boolean isBioCertRegRequiredYN() {
        // Off by default, unlike isMeCertRequiredYN.
        return findBooleanProperty(bioCertRegRequiredYN, false);
    }

    public void setBioCertRegRequiredYN(boolean value) {
        addBooleanProperty(bioCertRegRequiredYN, value);
    }

    // 인증서 등록 여부 - 기본값은 true 이다
    public boolean isMeCertRequiredYN() {
        return findBooleanProperty(meCertRequiredYN, true);
    }

    public void setMeCertRequiredYN(boolean value) {
        addBooleanProperty(meCertRequiredYN, value);
    }

    public int getFidoSelectInit() {
        // Returns -1 when never set, so an unset value can be told apart from any stored value of
        // 0 or more.
        return findIntProperty(fidoSelectInit, -1);
    }

    public void setFidoSelectInit(int fidoSelectInit) {
        addIntProperty(PropertyDataStore.fidoSelectInit, fidoSelectInit);
    }

    public void setUserCompanyURL(String userCompanyURL) {
        addProperty(UserCompanyURL, userCompanyURL);
    }

    public String getUserCompanyURL() {
        return findProperty(UserCompanyURL, "");
    }

    public void setUserCompanyMobileURL(String userCompanyMobileURL) {
        addProperty(UserCompanyMobileURL, userCompanyMobileURL);
    }

    public String getUserCompanyMobileURL() {
        return findProperty(UserCompanyMobileURL, "");
    }

    public int getPushNoticeKind() {
        // Falls back to NoticeKindType.ALL.getValue() when no notice kind has been saved.
        return findIntProperty(pushNoticeKind, NoticeKindType.ALL.getValue());
    }

    public void setPushNoticeKind(int pushKind) {
        addIntProperty(PropertyDataStore.pushNoticeKind, pushKind);
    }

    public int getPushModuleKind() {
        // Uses the same NoticeKindType.ALL value as its fallback as getPushNoticeKind, although it
        // reads a separate key.
        return findIntProperty(pushModuleKind, NoticeKindType.ALL.getValue());

    }

    public void setPushModuleKind(int pushMoudleKind) {
        addIntProperty(PropertyDataStore.pushModuleKind, pushMoudleKind);
    }

    public String getPushDeviceStatus() {
        // Falls back to UIConfigPush702.NoticeDeviceStatus.USE.getValue(), so a device counts as
        // in use until another status is stored.
        return findProperty(deviceStatus, UIConfigPush702.NoticeDeviceStatus.USE.getValue());
    }

    public void setPushDeviceStatus(String status) {
        addProperty(PropertyDataStore.deviceStatus, status);
    }

    public boolean getNativeLoginYN() {
        // Off by default.
        return findBooleanProperty(nativeLoginYN, false);
    }

    public void setNativeLoginYN(boolean nativeLoginYN) {
        addBooleanProperty(PropertyDataStore.nativeLoginYN, nativeLoginYN);
    }

    public String getLanguageListInfo() {
        // Returns "" until a list has been saved.
        return findProperty(languageListInfo, "");
    }

    public void setLanguageListInfo(String languageListInfo) {
        addProperty(PropertyDataStore.languageListInfo, languageListInfo);
    }

    public String getWebMsgrMainUrl() {
        // Stored under a key separate from webMsgrUrl, and returns "" rather than
        // Default.webMsgrUrl when unset.
        return findProperty(webMsgrMainUrl, "");
    }

    public void setWebMsgrMainUrl(String webMsgrUrl) {
        addProperty(PropertyDataStore.webMsgrMainUrl, webMsgrUrl);
    }

    /**
     * Holds the fallbacks shared by getWebMsgrUrl, getDoNotDisturbModeSetting and
     * getMovePushSettingUi, so changing dissmissSetting changes both boolean getters at once.
     */
    static class Default {
        private static final String webMsgrUrl = "";
        private static final boolean dissmissSetting = false;
    }


    /**
     * Private, so INSTANCE, created when the class loads, is the only object and every caller
     * shares its context and in-memory fields.
     */
    private PropertyDataStore() {
    }

    /**
     * The returned instance exists before any context is set, so obtaining it does not make it
     * usable. setContext has to be called first.
     */
    public static PropertyDataStore NC() {
        return INSTANCE;
    }

    /**
     * Replaces the context used by all later reads and writes. The reference stays held as long as
     * the class is loaded, because INSTANCE is static.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }


    /**
     * Each call opens its own editor and commits a single key, so commit writes to storage on the
     * calling thread once per setter call. The method returns true without looking at commit's
     * result.
     */
    public boolean addProperty(final String name, String value) {
        SharedPreferences sp = createSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(name, value);
        editor.commit();

        return true;
    }

    /**
     * Same one-key, synchronous-commit pattern as addProperty, storing a boolean.
     */
    public boolean addBooleanProperty(final String name, boolean value) {
        SharedPreferences sp = createSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(name, value);
        editor.commit();

        return true;
    }

    /**
     * Same pattern, storing an int. The int getters, such as getWeekDaySettingData, read back
     * through findIntProperty.
     */
    public boolean addIntProperty(final String name, int value) {
        SharedPreferences sp = createSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(name, value);
        editor.commit();

        return true;
    }

    /**
     * Same pattern, storing a long, to be read back with findLongProperty.
     */
    public boolean addLongProperty(final String name, long value) {
        SharedPreferences sp = createSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(name, value);
        editor.commit();

        return true;
    }


    /**
     * Returns the stored string, or searchDefault when the key is absent. SharedPreferences throws
     * ClassCastException if the key holds a value of another type, so a key must always be written
     * with the same type.
     */
    public String findProperty(final String name, final String searchDefault) {
        SharedPreferences sharedPref = createSharedPreferences();
        String value = sharedPref.getString(name, searchDefault);

        return value;
    }

    /**
     * Returns searchDefault only when the key is absent, never for a stored false.
     */
    public boolean findBooleanProperty(final String name, boolean searchDefault) {
        SharedPreferences sharedPref = createSharedPreferences();
        boolean value = sharedPref.getBoolean(name, searchDefault);

        return value;
    }

    /**
     * Returns searchDefault only when the key is absent, so a stored 0 is returned as 0.
     */
    public int findIntProperty(final String name, int searchDefault) {
        SharedPreferences sharedPref = createSharedPreferences();
        int value = sharedPref.getInt(name, searchDefault);

        return value;
    }

    /**
     * The int fallback is widened to long before being passed to getLong.
     */
    public long findLongProperty(final String name, int searchDefault) {
        SharedPreferences sharedPref = createSharedPreferences();
        long value = sharedPref.getLong(name, searchDefault);

        return value;
    }

    /**
     * After removal, every find* call for the key returns the caller's fallback again. For
     * example, getSslPort returns "443".
     */
    public void removeProperty(final String name) {
        SharedPreferences sp = createSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(name);
        editor.commit();
    }

    /**
     * Opens the file named by GWNAON_PROF in MODE_PRIVATE, so only this app can read it. Android
     * keeps one SharedPreferences object per file name within a process, so calling this on every
     * access reuses the same object.
     */
    private SharedPreferences createSharedPreferences() {
        return this.mContext.getSharedPreferences(GWNAON_PROF, Context.MODE_PRIVATE);
    }

}
