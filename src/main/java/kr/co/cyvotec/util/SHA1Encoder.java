/*
 * Hashes a byte prefix with SHA-1 and returns 40 lower-case hex characters, or an empty string if
 * the runtime has no SHA-1.
 */
package kr.co.cyvotec.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 해시 (소문자 16진수 문자열)
 */
public class SHA1Encoder {

    /** data 의 앞 length 바이트의 SHA-1 */
    public static String encode(byte[] data, int length) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // A length beyond the array is clamped, so the whole array is hashed.
            md.update(data, 0, Math.min(length, data.length));
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
