/*
 * Decodes percent-encoded text. Each run of consecutive %XX escapes is collected into bytes and
 * converted with the named charset in one step, so a multi-byte character spread over several
 * escapes comes out whole.
 */
package kr.co.cyvotec.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * URL 디코더. 잘못된 % 시퀀스는 그대로 두고 '+' 는 공백으로 바꾼다.
 */
public class NAURLDecoder {

    public static String decode(String s, String enc) {
        if (s == null) {
            return null;
        }
        Charset charset = Charset.forName(enc);
        StringBuilder sb = new StringBuilder(s.length());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            // A '%' without two hex digits after it is copied as is. "%41%42" gives "AB", while
            // "%zz" and a trailing "%4" stay unchanged.
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                bytes.reset();
                while (i + 2 < s.length() && s.charAt(i) == '%' && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                    bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 3;
                }
                sb.append(new String(bytes.toByteArray(), charset));
            } else {
                // Only a literal '+' becomes a space; "%2B" is decoded to '+'.
                sb.append(c == '+' ? ' ' : c);
                i++;
            }
        }
        return sb.toString();
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) != -1;
    }
}
