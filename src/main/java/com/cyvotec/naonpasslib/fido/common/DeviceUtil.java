/*
 * Supplies device and app identity values to the FIDO library: a persistent device UUID, the app's
 * signing-key facet ID, and the model, release and platform strings. getDeviceId reads the UUID
 * from the library preferences. It derives and stores a new UUID only when none is saved, so later
 * calls return the same value. getFacetID relies on getUid to find this app's UID before it looks
 * up the signing certificate.
 */
package com.cyvotec.naonpasslib.fido.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import androidx.core.app.ActivityCompat;

import com.cyvotec.naonpasslib.fido.datastore.NAAppPassLibProperty;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class DeviceUtil {
    /**
     * Shared by all calls to getDeviceId and overwritten on each call with the stored preference,
     * so it holds the most recent result rather than acting as a separate cache.
     */
    private static String userFIDODeviceId = "";

    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        NAFidoLog.INSTANCE.log(">>> - getDeviceId - ");

        // 공용 UUID
        userFIDODeviceId = NAAppPassLibProperty.getStringPreference(context, "device", "uuid");

        NAFidoLog.INSTANCE.log(">>> getStringPreference userFIDODeviceId = "+userFIDODeviceId);


        // Both null and empty count as no saved ID; only then is a new UUID built and saved,
        // otherwise the stored value is returned unchanged.
        if(userFIDODeviceId == null || userFIDODeviceId.equals("")) { // deviceToken이 존재 하지 않으면 신규 생성
            NAFidoLog.INSTANCE.log(">>> userFIDODeviceId == null 신규 생성");

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String tmDevice, androidId, tmSerial;

            // Without READ_PHONE_STATE the method returns null and saves nothing, so a call made
            // after the permission is granted will still generate the ID.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }

            // Prefixing "" turns a null result into the text "null" instead of leaving null, so
            // the hashCode calls below cannot throw.
            androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // Each telephony read has its own try, so a failure in one, such as a
            // SecurityException, falls back to an empty string without losing the other.
            try {
                tmDevice = "" + tm.getDeviceId();
            } catch (Exception e) {
                tmDevice = "";
                NAFidoLog.INSTANCE.log(">>> "+e.toString());
            }

            try {
                tmSerial = "" + tm.getSimSerialNumber();
            } catch (Exception e) {
                tmSerial = "";
                NAFidoLog.INSTANCE.log(">>> "+e.toString());
            }

            long nAndroidId = (long) androidId.hashCode();
            long nTmDevice = (long) tmDevice.hashCode();
            long nTmSerial = tmSerial.hashCode();

            // 상위 32비트: 기기 ID 해시, 하위: SIM 시리얼 해시
            long nDeviceToken = (nTmDevice << 32) | nTmSerial;

            // The ANDROID_ID hash fills the UUID's most significant 64 bits and the device/SIM
            // token fills the least significant 64, so the same three inputs always give the same
            // UUID.
            UUID uuid = new UUID(nAndroidId, nDeviceToken);
            userFIDODeviceId = uuid.toString();

            NAAppPassLibProperty.setStringPreference(context, "device", "uuid", userFIDODeviceId);
        }

        NAFidoLog.INSTANCE.log(">>> - userFIDODeviceId = "+ userFIDODeviceId);

        return userFIDODeviceId;
    }

    public static String getFacetID(Context context) {
        // getUid returns 0 when this package is not in the installed list, and the package lookup
        // is then done for UID 0.
        String[] packages = context.getPackageManager().getPackagesForUid(DeviceUtil.getUid(context));

        if (packages == null) {
            return null;
        }

        try
        {
            // Only the first package sharing the UID and the first signature of that package are
            // used.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packages[0], PackageManager.GET_SIGNATURES);
            Signature signature = packageInfo.signatures[0];
            byte[] signatureBytes = signature.toByteArray();

            InputStream input = new ByteArrayInputStream(signatureBytes);
            CertificateFactory factory = CertificateFactory.getInstance("X509");
            X509Certificate certificate = (X509Certificate)factory.generateCertificate(input);

            // The facet ID is the SHA-1 of the encoded signing certificate, Base64-encoded with no
            // padding or line breaks and prefixed with android:apk-key-hash:.
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            byte[] publicKey = sha1.digest(certificate.getEncoded());
            String hexiString = Base64.encodeToString(publicKey, Base64.NO_PADDING | Base64.NO_WRAP);

            return "android:apk-key-hash:" + hexiString;
        }
        catch (PackageManager.NameNotFoundException | CertificateException | NoSuchAlgorithmException e)
        {
            // Lookup and certificate failures are logged and reported as null, the same result as
            // a missing package list.
            NAFidoLog.INSTANCE.log(">>> e = "+e.toString());
            return null;
        }
    }

    /**
     * Walks the installed applications until one matches this context's package name; uid stays 0
     * if none matches.
     */
    private static int getUid(Context context) {
        int uid = 0;
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for(Iterator<ApplicationInfo> iterator = apps.iterator(); iterator.hasNext(); ) {
            ApplicationInfo info = iterator.next();
            if (info.packageName.equals(context.getPackageName())) {
                uid = info.uid;
                break;
            }
        }

        NAFidoLog.INSTANCE.log(">>> UID : "+uid);
        return uid;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPlatform() {
        return "Android";
    }

}
