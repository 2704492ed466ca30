/*
 * Keeps process-wide state in static fields: server domains, the URL scheme, port suffix and API
 * paths, one language list and one affiliate-department list. UpdateUrl and UpdateHttpAndPort read
 * the SSL settings from PropertyDataStore.NC() and rewrite URL.HTTP_TYPE and URL.Port, so code
 * that reads these sees new values only after one of the two methods runs. Each list is created
 * once as a static final and returned by its getter, so every caller shares and changes the same
 * instance.
 */
package com.cyvotec.gwwebmsgr.datastore;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;

import com.cyvotec.gwwebmsgr.R;
import com.cyvotec.oneui.common.NAJsonParser;

import java.util.ArrayList;
import java.util.Locale;

public class DataStore {
    public static String Domain;
    public static String MobileDomain;
    /**
     * This is separate from URL.Port: SetPort and both update methods write only URL.Port and
     * never touch this field.
     */
    public static String Port = "";
    public static Uri InAppUri;

    // Mobile Push 서버 도메인
    public static String MobilePushDomain;

    /**
     * Clears only Domain and MobileDomain; Port, InAppUri, MobilePushDomain and all URL settings
     * keep their values.
     */
    public static void init() {
        Domain = null;
        MobileDomain = null;
    }



    public static class URL {
        public static final String HTTP = "http://";
        public static final String HTTPS = "https://";
        public static String HTTP_TYPE = "http://";
        public static String HTTP_TYPE_TEMP = "http://";
        public static String Port = "";
        public static String LangListNew = "/webmsgr/api/open-api/mobile/languages";
        public static String C2DMRegist 		= "/MobilePush/broadcast/login.do";
        public static String C2DMUnRegist	= "/MobilePush/broadcast/deny.do";
        //Get Chat Messenger Server Info
        public static String MsgrServerInfo = "/webmsgr/api/open-api/mobile/msgrInfo";
        public static String AffiliatesList = "/ekp/service/openapi/IF_HAPP_005_mobileAdditionalCheck";
        public static String HolidayInfoList = "/ekp/service/openapi/IF_HAPP_016_getHolidayInfoList";

        /**
         * These four paths end in "?", so query parameters can be appended directly without adding
         * a separator.
         */
        public static final String PUSH_LOGIN = "/ekp/service/openapi/IF_MPUSH_login?";
        public static final String PUSH_LOGOUT = "/ekp/service/openapi/IF_MPUSH_logout?";
        public static final String PUSH_SETTINGINFO = "/ekp/service/openapi/IF_MPUSH_getPushSettingInfo?";
        public static final String PUSH_MOBL_NOTIINFO = "/ekp/service/openapi/IF_MPUSH_setMoblNotiInfo?";


        public static void SetHttps(boolean isHttps) {
            if(isHttps == true) {
                HTTP_TYPE = HTTPS;
            }
            else {
                HTTP_TYPE = HTTP;
            }
        }

        /**
         * Stores the port with a leading colon, ready to append after a host, or an empty string
         * when the port is null, empty, "80" or "443". Example: "8443" becomes ":8443", while
         * "443" becomes "".
         */
        public static void SetPort(String port) {
            if(port == null || port.length() == 0 || port.equals("80") == true || port.equals("443") == true) {
                Port = "";
            }
            else {
                Port = ":"+port;
            }
        }

        public static void UpdateUrl() {
            boolean useHttps = PropertyDataStore.NC().isSslSupport();
            String port = PropertyDataStore.NC().getSslPort();

            // Clearing the port here means a plain http URL never carries the SSL port.
            if(useHttps == false) {
                port = "";
            }
            SetHttps(useHttps);
            SetPort(port);

            // Copies the scheme just chosen, so HTTP_TYPE_TEMP matches HTTP_TYPE after every
            // update.
            HTTP_TYPE_TEMP = HTTP_TYPE;

            LangListNew = "/webmsgr/api/open-api/mobile/languages";

        }

        public static void UpdateHttpAndPort() {
            boolean useHttps = PropertyDataStore.NC().isSslSupport();
            String port = PropertyDataStore.NC().getSslPort();

            if(useHttps == false) {
                port = "";
            }
            SetHttps(useHttps);
            SetPort(port);

            HTTP_TYPE_TEMP = HTTP_TYPE;

        }

    }

    private static final LangaugeList mLangaugeList = new LangaugeList();
    private static final AffiliatesDeptList mAffiliatesDeptList = new AffiliatesDeptList();

    public static LangaugeList getLangaugeList() {
        return mLangaugeList;
    }

    public static class LangaugeList {
        private static final String Tag = "DataStore.LangaugeList";
        /**
         * The index order matters: setLocale checks these codes by index, and getLangString reads
         * the label arrays with the same indices 0 to 4 (ko, en, ja, zh, vi), so the resource
         * arrays must list labels in that order.
         */
        public String[] LANG_CODE = { "ko", "en", "ja", "zh", "vi" };
        ArrayList<Langauge> mLangaugeList = new ArrayList<Langauge>();

        public ArrayList<Langauge> getLangaugeList() {
            return mLangaugeList;
        }

        /**
         * Reads the saved login language code; an empty or unrecognised code falls back to Korean.
         * It sets both the default Locale and the context's resource configuration, so strings
         * loaded through this context afterwards use the new language.
         */
        public void setLocale(Context context) {
            Locale lang = null;
            String targetLang = PropertyDataStore.NC().getLoginSelectLangCode();

            if(targetLang.equals(LANG_CODE[0]) || targetLang.equals("") == true) {
                lang = Locale.KOREA;
            }
            else if(targetLang.equals(LANG_CODE[1]) ) {
                lang = Locale.ENGLISH;
            }
            else if(targetLang.equals(LANG_CODE[2]) ) {
                lang = Locale.JAPAN;
            }
            else if(targetLang.equals(LANG_CODE[3]) ) {
                lang = Locale.CHINA;
            }
            else if(targetLang.equals(LANG_CODE[4]) ) {
                // Locale has no constant for "vi", so the locale is built from the code itself.
                lang = new Locale(LANG_CODE[4]);
            }
            else {
                lang = Locale.KOREA;
            }

            Locale.setDefault(lang);
            Configuration config = new Configuration();
            config.locale = lang;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }

        /**
         * Unlike the overload above, this one also accepts "jp" and "cn" as aliases. Any other
         * value, including "ko", ends in the Korean default.
         */
        public void setLocale(Context context, String lang_code) {
            Locale lang = null;

            switch (lang_code) {
                case "en": {
                    lang = Locale.ENGLISH;
                    break;
                }
                case "ja":
                case "jp": {
                    lang = Locale.JAPAN;
                    break;
                }
                case "zh":
                case "cn": {
                    lang = Locale.CHINA;
                    break;
                }
                case "vi": {
                    lang = new Locale(lang_code);
                    break;
                }
                default: {
                    lang = Locale.KOREA;
                    break;
                }
            }

            Locale.setDefault(lang);
            Configuration config = new Configuration();
            config.locale = lang;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }

        /**
         * Chooses a label by the language of the context's current locale. Example: after
         * setLocale(context, "cn"), Locale.CHINA reports language "zh", which selects index 3. Any
         * unmatched language, Korean included, takes index 0.
         */
        public String getLangString(Context context, boolean isCompact) {
            String ret = "";
            String[] mLangString = null;
            Locale locale = context.getResources().getConfiguration().locale;
            if(isCompact) {
                mLangString = context.getResources().getStringArray(R.array.langs_c);
            }
            else {
                mLangString = context.getResources().getStringArray(R.array.langs);
            }
            switch (locale.getLanguage()) {
                case "cn": // 중국어 간체
                case "zh": {
                    ret = mLangString[3];
                    break;
                }
                case "jp": // 일본어
                case "ja": {
                    ret = mLangString[2];
                    break;
                }
                case "en": { // 영어
                    ret = mLangString[1];
                    break;
                }
                case "vi": { // 베트남어
                    ret = mLangString[4];
                    break;
                }
                default: { // 한국어
                    ret = mLangString[0];
                    break;
                }
            }
            return ret;
        }

        public int size() {
            return this.mLangaugeList.size();
        }

        public void removeAll() {
            this.mLangaugeList.clear();
        }

        /**
         * Passes the stored language-list text to NAJsonParser.parseLanguageInfo; this method
         * neither clears nor adds to mLangaugeList.
         */
        public void loadLanguageInfo() {
            String langInfo = PropertyDataStore.NC().getLanguageListInfo();
            NAJsonParser.parseLanguageInfo(langInfo);
        }

    }

    public static AffiliatesDeptList getAffiliatesDeptList() {
        return mAffiliatesDeptList;
    }

    public static class AffiliatesDeptList {
        /**
         * This value cannot become null through the constructor, the setter or removeAll, and the
         * getter also turns null into "N".
         */
        private String deviceCertYN;
        ArrayList<AffiliatesDept> mAffiliatesDeptList = new ArrayList<AffiliatesDept>();

        public AffiliatesDeptList() {
            deviceCertYN = "N";
        }

        public String getDeviceCertYN() {
            if(deviceCertYN == null) {
                return  "N";
            }
            return deviceCertYN;
        }

        public void setDeviceCertYN(String deviceCertYN) {
            if(deviceCertYN == null) {
                this.deviceCertYN = "N";
            }
            else {
                this.deviceCertYN = deviceCertYN;
            }
        }

        public ArrayList<AffiliatesDept> getAffiliatesDeptList() {
            return mAffiliatesDeptList;
        }

        public void addAffiliatesDept(AffiliatesDept affiliatesDept) {
            this.mAffiliatesDeptList.add(affiliatesDept);
        }

        /**
         * Linear scan that returns the first entry whose deptId equals the argument. It returns
         * null when nothing matches or the list is empty; ret is reset after each miss so that a
         * failed search does not return the last element checked.
         */
        public AffiliatesDept findAffiliatesDept(String deptId) {
            AffiliatesDept ret = null;
            for(int i = 0; i < mAffiliatesDeptList.size(); i++) {
                ret = mAffiliatesDeptList.get(i);
                if(ret.getDeptId().equals(deptId)) {
                    break;
                }
                ret = null;
            }
            return ret;
        }

        public int size() {
            return this.mAffiliatesDeptList.size();
        }

        /**
         * Also resets deviceCertYN to "N", so a cleared list does not keep the previous
         * certification flag.
         */
        public void removeAll() {
            setDeviceCertYN("N");

            this.mAffiliatesDeptList.clear();
        }

        /**
         * Stores the caller's list itself rather than a copy, so later changes the caller makes
         * show up here. A null argument is replaced with a new empty list, so this setter cannot
         * leave the field null.
         */
        public void setmAffiliatesDeptList(ArrayList<AffiliatesDept> mAffiliatesDeptList) {
            if(mAffiliatesDeptList == null) {
                this.mAffiliatesDeptList = new ArrayList<AffiliatesDept>();
            }
            else {
                this.mAffiliatesDeptList = mAffiliatesDeptList;
            }
        }
    }
}
