/*
 * Chooses a Locale from a language code and applies it as the JVM default and to the given
 * context's resources. An empty code means the device language is used, and codes it does not
 * support fall back to Korean.
 */
package com.cyvotec.framework.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import java.util.Locale;

public class LanguageUtil {
    private static final String Tag = "LanguageUtil";
    /**
     * These arrays are index-aligned, so a match at index i in LANG_CODE picks entry i of
     * ANDROID_LANG_CODE.
     */
    static final String[] LANG_CODE = {"ko", "en", "ja",  "zh", "vi"};
    static final String[] ANDROID_LANG_CODE  = {"kr", "en", "jp",  "cn", "vi"};

    public static void setLocale(Context context, String langCode) {
        Locale locale = Locale.KOREA;

        // langCode must not be null. For example, a device language of "ja" matches index 2 and
        // gives new Locale("ja"). A device language of "fr" matches nothing and keeps
        // Locale.KOREA, including its KR country.
        if (langCode.equals("")) {
            // 디바이스 언어 가져오기
            Locale deviceLocale = context.getResources().getConfiguration().locale;
            String languageCode = deviceLocale.getLanguage();
            String countryCode = deviceLocale.getCountry();
            Log.d(Tag, "getCountry : " + countryCode);

            // 현재 지원하는 언어인지 체크, 지원하는 언어면 해당 언어로, 지원하지 않는 언어면 한국어로 디폴트
            for (int i = 0; i < LANG_CODE.length; i ++) {
                if (languageCode.equals(LANG_CODE[i])) {
                    langCode = ANDROID_LANG_CODE[i];
                    locale = new Locale(LANG_CODE[i]);
                    break;
                }
            }
        }
        else if (langCode.equals(LANG_CODE[0])) {
            langCode = ANDROID_LANG_CODE[0];
            // Explicit codes build a language-only locale. For example, "zh" becomes new
            // Locale("zh") with no country.
            locale = new Locale(Locale.KOREA.getLanguage());
        }
        else if (langCode.equals(LANG_CODE[1])) {
            langCode = ANDROID_LANG_CODE[1];
            locale = new Locale(Locale.ENGLISH.getLanguage());
        }
        else if (langCode.equals(LANG_CODE[2])) {
            langCode = ANDROID_LANG_CODE[2];
            locale = new Locale(Locale.JAPAN.getLanguage());
        }
        else if (langCode.equals(LANG_CODE[3])) {
            langCode = ANDROID_LANG_CODE[3];
            locale = new Locale(Locale.CHINA.getLanguage());
        }
        else if (langCode.equals(LANG_CODE[4])) {
            langCode = ANDROID_LANG_CODE[4];
            locale = new Locale(langCode);
        }
        else {
            // Any other code, such as "de", falls back to a Korean locale with language only.
            locale = new Locale(Locale.KOREA.getLanguage());
        }

        // Resource lookups through this context use the new locale only after updateConfiguration
        // runs.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
}
