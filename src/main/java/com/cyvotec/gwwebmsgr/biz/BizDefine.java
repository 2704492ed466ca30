/*
 * Shared version strings and numbers plus settings for an external library. The two booleans are
 * not final, so any code can change them at runtime.
 */
package com.cyvotec.gwwebmsgr.biz;

public class BizDefine {

    public static final String BIZ_GW_VERSION = "7.1.0";

    /**
     * The push versions compare as plain integers, so 702 is below 703.
     */
    public static final int BIZ_MULTI_RECV_PUSH_VER = 702;

    public static final int BIZ_PUSH_VERSION = 703;


    public static boolean USE_APPCARE_LIB  = false;

    public static boolean USE_APPCARECHECK  = true;

    public static final String APPCARE_APPID 	= "YOUR_APPCARE_APP_ID";
    public static final String APPCARE_DOMAIN 	= "appcare.example";
    public static final String APPCARE_PORT 	= "";
    public static final boolean APPCARE_SSL 	= false;
}
