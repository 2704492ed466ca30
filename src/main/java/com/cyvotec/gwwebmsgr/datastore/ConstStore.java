/*
 * Groups fixed values shared across the app in nested holder classes: package names,
 * content-provider URIs, Intent extra keys, mode and result codes, upload error codes and app
 * codes. None of these classes holds mutable state, and getPackageNameMap is the only method.
 */
package com.cyvotec.gwwebmsgr.datastore;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class ConstStore {

    public static class MobileApp {
        public static class PakageName {
            public static final String GWMobile = "kr.co.cyvotec.naongw";
            public static final String GWMsgr = "kr.co.cyvotec.naonmsgr";
            public static final String GWScanner = "kr.co.cyvotec.naongwscanner";
        }

        /**
         * Builds a new HashMap on each call, so a caller may change the returned map without
         * affecting anyone else. It maps AGWMOBL, AGWMSGR and AGWSCNR to the three PakageName
         * constants; any other code, such as AGWPRAS, looks up to null.
         */
        public static Map<String, String> getPackageNameMap() {
            Map<String, String> map = new HashMap<String, String>();
            map.put(AppCode.AGWMOBL, PakageName.GWMobile);
            map.put(AppCode.AGWMSGR, PakageName.GWMsgr);
            map.put(AppCode.AGWSCNR, PakageName.GWScanner);
            return map;
        }
    }

    /**
     * INIT is -1, so it never equals either of the selectable modes ID_PW (0) and BIOMETRICS (1).
     */
    public static final class FidoMode {
        public static final int INIT = -1;
        public static final int ID_PW = 0;
        public static final int BIOMETRICS = 1;
    }
    
    public static final class MDM {
        public static class URI {
            /**
             * Parsed once when the class loads. The authority of the two MSGR URIs begins with
             * Pakage.MSGR, and they differ only in the last path segment.
             */
            public static final Uri GROUPWARE_DB_V2 = Uri.parse("content://kr.co.cyvotec.naongw.provider.mdminfo/mdminfosv2");
            public static final Uri MSGR_DB = Uri.parse("content://com.cyvotec.gwwebmsgr.provider.mdminfo/mdminfos");
            public static final Uri MSGR_DB_V2 = Uri.parse("content://com.cyvotec.gwwebmsgr.provider.mdminfo/mdminfosv2");
        }

        public static class Pakage {
            public static final String GROUPWARE = "kr.co.cyvotec.naongw";
            public static final String MSGR = "com.cyvotec.gwwebmsgr";
        }
    }
    
    /**
     * Intent extra key names. Most values match their field names, but noDisturbance maps to
     * "NoDisturbance" and UPLOAD_ERROR_KEY to "upload_error_value", so code must use the constants
     * rather than retyping the names.
     */
    public static final class ExtraParams {
        public static final String url = "url";
        public static final String title = "title";
        public static final String userID = "userID";
        public static final String userPW = "userPW";
        public static final String attachTabSort = "attachTabSort";
        public static final String attachUserList = "attachUserList";
        public static final String pushDataString = "pushDataString";
        public static final String isFAU = "isFAU";
        public static final String customData = "customData";
        public static final String webViewMode = "webViewMode";
        public static final String isNewPageMode = "isNewPageMode";
        public static final String noDisturbance = "NoDisturbance";
        public static final String UPLOAD_ERROR_KEY = "upload_error_value";
        public static final String UPLOADRESULT = "uploadresult";
        public static final String UPLOADRESULTLIST_ARRAY = "uploadresultlist_array";
        public static final String UPLOADRESULTLIST_GW = "uploadresultlist_gw";
        public static final String UPLOADRESULTLIST_MSGR = "uploadresultlist_msgr";
    }
    
    public static class WebViewMode {
        public static final int DEFAULT = 0;
        public static final int NEW_PAGE = 1;
        public static final int DEVICE_REGISTER = 2;
    }
    
    public static final class Result {
        public static final String Success = "SUCCESS";
        public static final String Fail = "FAIL";
    }

    /**
     * The error codes are negative numbers stored as strings, so they must be compared with string
     * equality; for example "-2" is not equal to "-02".
     */
    public static final class UPLOAD {
        public static final String ERROR_FILE_DEFAULT = "-2";
        public static final String ERROR_FILE_EXTENSION = "-1000";
        public static final String ERROR_FILE_COUNT = "-1001";
        public static final String ERROR_FILE_SIZE = "-1002";
    }

    /**
     * Of these codes, only AGWMOBL, AGWMSGR and AGWSCNR have an entry in getPackageNameMap.
     */
    public static final class AppCode {
        public static final String GWMOBL = "GWMOBL";
        public static final String GWMSGR = "GWMSGR";
        public static final String IGWMOBL = "IGWMOBL";
        public static final String IGWMSGR = "IGWMSGR";

        public static final String AGWMOBL = "AGWMOBL";
        public static final String AGWMSGR = "AGWMSGR";
        public static final String AGWSCNR = "AGWSCNR";

        public static final String AGWPRAS = "AGWPRAS";
        public static final String IGWPRAS = "IGWPRAS";
        public static final String IGWSCNR = "IGWSCNR";
    }
}
