/*
 * Static helpers grouped by task. The JSON readers turn null objects, missing keys and
 * string-encoded values into defaults instead of exceptions. The SEED wrappers put Base64 around
 * KISA_SEED_CBC with one fixed key and IV, so GetSeedEncPass output round-trips through
 * GetSeedDecPass. The rest are file, MIME type, album path and domain string utilities, and no
 * method keeps state between calls.
 */
package kr.co.cyvotec.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.cyvotec.naonpasslib.fido.crypto.KISA_SEED_CBC;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 공통 유틸 (JSON 조회, SEED 암복호화, 파일 처리)
 */
public class Util {
    private static final String Tag = "Util";

    // SEED-128 CBC 키 / IV (앱 간 MDM 정보 공유에 같은 값 사용)
    private static final byte[] SEED_KEY = "NaonCyvotecSeed!".getBytes(StandardCharsets.UTF_8);
    private static final byte[] SEED_IV = "CyvotecNaonIV#16".getBytes(StandardCharsets.UTF_8);

    //region JSON
    public static String getJsonStringData(JSONObject json, String key) {
        // isNull is true both for a missing key and for JSON null. Other values go through
        // String.valueOf, so 12 becomes "12" and a nested object becomes its JSON text.
        if (json == null || key == null || json.isNull(key)) {
            return "";
        }
        return String.valueOf(json.opt(key));
    }

    public static int getJsonIntData(JSONObject json, String key) {
        if (json == null || key == null) {
            return 0;
        }
        // optInt coerces numeric strings, so "12" gives 12 and "3.7" gives 3. Anything else gives
        // 0.
        return json.optInt(key, 0);
    }

    public static boolean getJsonBooleanData(JSONObject json, String key) {
        String value = getJsonStringData(json, key);
        // Matches "Y" or "true" in any case. A JSON boolean true also matches, because it reads as
        // "true".
        return "Y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        if (json == null || key == null) {
            return null;
        }
        Object value = json.opt(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        // A string that holds JSON text is parsed. Invalid text gives null rather than an
        // exception.
        if (value instanceof String && !TextUtils.isEmpty((String) value)) {
            try {
                return new JSONObject((String) value);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        if (json == null || key == null) {
            return new JSONArray();
        }
        JSONArray array = json.optJSONArray(key);
        // Never returns null: a missing or non-array value gives a new empty array.
        return array != null ? array : new JSONArray();
    }

    /** 값이 없으면 빈 배열, 객체 하나면 그 객체 하나를 담은 배열을 돌려준다. */
    public static JSONArray getJSONArrayEx(JSONObject json, String key) {
        if (json == null || key == null) {
            return new JSONArray();
        }
        Object value = json.opt(key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof JSONObject) {
            // Wraps a single object so callers can loop over one object or many in the same way.
            return new JSONArray().put(value);
        }
        if (value instanceof String && !TextUtils.isEmpty((String) value)) {
            try {
                return new JSONArray((String) value);
            } catch (Exception e) {
                return new JSONArray();
            }
        }
        return new JSONArray();
    }
    //endregion

    //region SEED
    /** SEED-CBC 로 암호화한 값을 Base64 문자열(bytes)로 돌려준다. */
    public static byte[] GetSeedEncPass(String plain) {
        if (plain == null) {
            // Null is treated as empty. Empty input still encrypts to one 16-byte padding block,
            // which is 24 Base64 characters.
            plain = "";
        }
        try {
            byte[] msg = plain.getBytes(StandardCharsets.UTF_8);
            byte[] enc = KISA_SEED_CBC.SEED_CBC_Encrypt(SEED_KEY, SEED_IV, msg, 0, msg.length);
            // The result is the Base64 text as ASCII bytes, not the raw ciphertext. GetSeedDecPass
            // expects that text as a String.
            return Base64.encode(enc, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(Tag, "GetSeedEncPass " + e);
            return new byte[0];
        }
    }

    /** GetSeedEncPass 로 만든 Base64 문자열을 복호화한다. 실패하면 빈 문자열. */
    public static String GetSeedDecPass(String encoded) {
        if (TextUtils.isEmpty(encoded)) {
            return "";
        }
        try {
            // Malformed Base64 throws IllegalArgumentException, and bad padding after decryption
            // gives null. Both end as an empty string.
            byte[] enc = Base64.decode(encoded, Base64.NO_WRAP);
            byte[] dec = KISA_SEED_CBC.SEED_CBC_Decrypt(SEED_KEY, SEED_IV, enc, 0, enc.length);
            return dec == null ? "" : new String(dec, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(Tag, "GetSeedDecPass " + e);
            return "";
        }
    }
    //endregion

    //region File
    /** 디렉토리 안의 파일을 모두 지운다(디렉토리는 남긴다). */
    public static void ClearApplicationCache(String tag, File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Subdirectories are emptied first because File.delete() fails on a non-empty
            // directory. Failures are only logged, and the loop continues.
            if (child.isDirectory()) {
                ClearApplicationCache(tag, child);
            }
            if (!child.delete()) {
                Log.d(Tag, tag + " : delete fail " + child.getAbsolutePath());
            }
        }
    }

    public static String GetStringDateTime() {
        // Returns 14 digits, from year to second, in the device's default time zone.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(new Date());
    }

    public static String getMimeType(String url) {
        // An empty extension, or one the map does not know, gives null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (TextUtils.isEmpty(extension)) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
    }

    /** 앨범에서 고른 항목(Intent data)의 파일 경로 */
    public static String getAlbumImageFilePath(Context context, Intent intent) {
        if (intent == null || intent.getData() == null) {
            return null;
        }
        Uri uri = intent.getData();
        // A file Uri already holds the path. Other Uris are resolved through the DATA column via
        // the content resolver, and a missing row or a failed query gives null.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            Log.e(Tag, "getAlbumImageFilePath " + e);
        }
        return null;
    }

    public static boolean IsFileExist(Context context, String path) {
        // True only for an existing regular file, so a directory path gives false.
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static byte[] LoadByteFileFromSdcard(Context context, String path) {
        File file = new File(path);
        // The array is sized from file.length() before reading. read() may return fewer bytes than
        // requested, so the loop repeats until the array is full or the stream ends.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream fis = new FileInputStream(file)) {
            int offset = 0;
            int read;
            while (offset < data.length && (read = fis.read(data, offset, data.length - offset)) != -1) {
                offset += read;
            }
            return data;
        } catch (IOException e) {
            Log.e(Tag, "LoadByteFileFromSdcard " + e);
            // A missing file arrives here as FileNotFoundException and gives null.
            return null;
        }
    }

    public static boolean DeleteFileFromSdcard(Context context, String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    /** dirPath/fileName 에 로그 문자열을 덧붙인다. */
    public static void WriteDegugString(String msg, String writer, String dirPath, String fileName) {
        if (TextUtils.isEmpty(dirPath) || msg == null) {
            return;
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file is opened in append mode, so each call adds to the end. No line break is added,
        // so msg must carry its own.
        try (FileOutputStream fos = new FileOutputStream(new File(dir, fileName), true)) {
            fos.write(msg.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(Tag, writer + " WriteDegugString " + e);
        }
    }
    //endregion

    /** 입력값에서 프로토콜과 끝의 '/' 를 뺀 도메인(아이디) 문자열 */
    public static String GetDomainFilter(String value) {
        if (value == null) {
            return "";
        }
        String ret = value.trim();
        String lower = ret.toLowerCase(Locale.ROOT);
        if (lower.startsWith("https://")) {
            ret = ret.substring(8);
        } else if (lower.startsWith("http://")) {
            ret = ret.substring(7);
        }
        while (ret.endsWith("/")) {
            ret = ret.substring(0, ret.length() - 1);
        }
        return ret;
    }
}
